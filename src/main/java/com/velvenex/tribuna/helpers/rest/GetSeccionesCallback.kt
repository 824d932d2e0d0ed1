/*
 * Turns the Retrofit result of a sections request into one call on TribunaSeccionesListener.
 * Success goes to seccionesOK with a mutable copy of the parsed list. Failure goes to seccionesKO
 * with the server's error text, the throwable's message or "-".
 */
package com.velvenex.tribuna.helpers.rest

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velvenex.tribuna.helpers.interfaces.TribunaSeccionesListener
import com.velvenex.tribuna.helpers.pojos.tribuna.Secciones
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetSeccionesCallback(private val listener: TribunaSeccionesListener) :
    Callback<List<Secciones>> {
    override fun onResponse(
        call: Call<List<Secciones>>,
        response: Response<List<Secciones>>
    ) {
        if (!call.isCanceled) {
            FirebaseCrashlytics.getInstance().log("GET SECCION OK: getSecciones")
            // Retrofit gives a null body for non-2xx replies, so those fall to the error-body
            // branch, and string() reads that body once.
            val seccionList = response.body()
            if (seccionList != null) {
                listener.seccionesOK(seccionList.toMutableList())
            } else {
                val body = response.errorBody()
                if (body != null) {
                    listener.seccionesKO(body.string())
                } else {
                    listener.seccionesKO("-")
                }
            }
        } else listener.seccionesKO("-")
    }

    override fun onFailure(call: Call<List<Secciones>>, t: Throwable) {
        FirebaseCrashlytics.getInstance().log("GET SECCION KO: getSecciones" + t.localizedMessage)
        // The failure of a cancelled call is logged but reaches no listener method.
        if (!call.isCanceled) {
            listener.seccionesKO(t.localizedMessage)
        }
    }
}
