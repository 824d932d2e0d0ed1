/*
 * Handles the reply to a municipality request, a JSON array of DatosMunicipio, and hands
 * AemetWeatherListener only its first element through weatherMunicipioOK. Any other outcome goes
 * to weatherMunicipioKO with the error body's text, the throwable's localized message or "-".
 * Entries after the first are dropped.
 */
package com.velvenex.tribuna.helpers.rest

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velvenex.tribuna.helpers.interfaces.AemetWeatherListener
import com.velvenex.tribuna.helpers.pojos.aemet.DatosMunicipio
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetWeatherMunicipioCallback(private val listener: AemetWeatherListener) :
    Callback<List<DatosMunicipio>> {
    override fun onResponse(
        call: Call<List<DatosMunicipio>>,
        response: Response<List<DatosMunicipio>>
    ) {
        if (!call.isCanceled) {
            FirebaseCrashlytics.getInstance().log("getWeatherMunicipio OK: ")
            var datosMunicipio = response.body()
            if (datosMunicipio != null) {
                // An empty list counts as a failure, like a null body. Retrofit has no error body
                // for a 2xx reply, so an empty successful array reports "-".
                if (datosMunicipio.isNotEmpty()) {
                    listener.weatherMunicipioOK(datosMunicipio.get(0))
                } else {
                    val body = response.errorBody()
                    if (body != null) {
                        listener.weatherMunicipioKO(body.string())
                    } else {
                        listener.weatherMunicipioKO("-")
                    }
                }
            } else {
                val body = response.errorBody()
                if (body != null) {
                    listener.weatherMunicipioKO(body.string())
                } else {
                    listener.weatherMunicipioKO("-")
                }
            }
        } else listener.weatherMunicipioKO("-")
    }

    /**
     * The failure of a cancelled call is logged but not passed to the listener.
     */
    override fun onFailure(call: Call<List<DatosMunicipio>>, t: Throwable) {
        FirebaseCrashlytics.getInstance().log("getWeatherMunicipio KO: " + t.localizedMessage)
        if (!call.isCanceled) {
            listener.weatherMunicipioKO(t.localizedMessage)
        }
    }
}
