/*
 * Reports the result of a NewsPortada request to a TribunaPortadaListener through portadaOK or
 * portadaKO. It leaves a Crashlytics breadcrumb with the news count on success when news is
 * present, and one on each failure path.
 */
package com.velvenex.tribuna.helpers.rest

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velvenex.tribuna.helpers.interfaces.TribunaPortadaListener
import com.velvenex.tribuna.helpers.pojos.tribuna.NewsPortada
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PortadaCallback(private val listener: TribunaPortadaListener) : Callback<NewsPortada> {
    override fun onResponse(call: Call<NewsPortada>, response: Response<NewsPortada>) {
        if (!call.isCanceled) {
            // portadaOK gets the body whenever one exists, even if its news list is null.
            response.body()?.let { portada ->
                portada.news?.let {
                    FirebaseCrashlytics.getInstance().log("PORTADA OK ${it.size}")
                }
                listener.portadaOK(portada)
            } ?: kotlin.run {
                response.errorBody()?.let {
                    listener.portadaKO(it.string())
                } ?: listener.portadaKO("")
                // This is logged after either KO call in this branch, so it marks both the
                // error-body case and the case with no error body.
                FirebaseCrashlytics.getInstance().log("PORTADA KO: getPortada catch")
            }
        } else if(!call.isCanceled()){
            listener.portadaKO("")
            FirebaseCrashlytics.getInstance().log("PORTADA KO: getPortada else is cancelled")
        }
    }

    override fun onFailure(call: Call<NewsPortada>, t: Throwable) {
        if (!call.isCanceled) {
            listener.portadaKO(t.localizedMessage)
            FirebaseCrashlytics.getInstance().log("PORTADA KO: getPortada else is cancelled,${t.localizedMessage}")
        }
    }
}
