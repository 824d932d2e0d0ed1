/*
 * Forwards the result of a NewsPortada call for idSeccion to a TribunaPortadaListener, handing the
 * whole body to noticiasSeccionOK and an error text to noticiasSeccionKO; the Crashlytics
 * breadcrumbs carry idSeccion.
 */
package com.velvenex.tribuna.helpers.rest

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velvenex.tribuna.helpers.interfaces.TribunaPortadaListener
import com.velvenex.tribuna.helpers.pojos.tribuna.NewsPortada
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NoticiasSeccionCallback(private val idSeccion: String, private val listener: TribunaPortadaListener) : Callback<NewsPortada> {
    override fun onResponse(call: Call<NewsPortada>, response: Response<NewsPortada>) {
        if (!call.isCanceled) {
            // The portada is passed on even when its news list is null; the list only decides
            // whether the item count gets logged.
            response.body()?.let { portada ->
                portada.news?.let {
                    FirebaseCrashlytics.getInstance().log("NOTICIAS SECCION ${idSeccion} OK ${it.size}")
                }
                listener.noticiasSeccionOK(portada)
            } ?: kotlin.run {
                // With no error body either, the listener gets "-" instead.
                response.errorBody()?.let {
                    listener.noticiasSeccionKO(it.string())
                } ?: listener.noticiasSeccionKO("-")
            }
        } else if(!call.isCanceled()){
            listener.noticiasSeccionKO("-")
        }
    }

    override fun onFailure(call: Call<NewsPortada>, t: Throwable) {
        if (!call.isCanceled) {
            // Here the breadcrumb is written after the listener is notified, and only for calls
            // that were not cancelled.
            listener.noticiasSeccionKO(t.localizedMessage)
            FirebaseCrashlytics.getInstance().log("NOTICIAS SECCION" + idSeccion + " KO: getNoticiasSeccion else is cancelled")
        }
    }
}
