/*
 * Passes the list of Municipio from a Retrofit call to an IneMunicipiosListener: municipiosOK
 * receives the decoded body, and municipiosKO receives the server error text, "-" when there is
 * none, or the failure message.
 */
package com.velvenex.tribuna.helpers.rest

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velvenex.tribuna.helpers.interfaces.IneMunicipiosListener
import com.velvenex.tribuna.helpers.pojos.ine.Municipio
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MunicipiosCallback (private val listener: IneMunicipiosListener) : Callback<List<Municipio>> {
    override fun onResponse(call: Call<List<Municipio>>, response: Response<List<Municipio>>) {
        if (!call.isCanceled) {
            FirebaseCrashlytics.getInstance().log("getMunicipios OK: ")
            response.body()?.let {
                listener.municipiosOK(it)
            } ?: kotlin.run {
                // A non-2xx status reaches this branch, since Retrofit leaves body() null and
                // fills errorBody() for it.
                response.errorBody()?.let {
                    listener.municipiosKO(it.string())
                } ?: kotlin.run {
                    listener.municipiosKO("-")
                }
            }
        }else{
            listener.municipiosKO("-")
        }
    }
    override fun onFailure(call: Call<List<Municipio>>, t: Throwable) {
        FirebaseCrashlytics.getInstance().log("getMunicipios KO: ${t.localizedMessage}")
        // The cancel check keeps a cancelled request from reporting an error to the listener.
        if (!call.isCanceled) {
            listener.municipiosKO(t.localizedMessage)
        }
    }

}
