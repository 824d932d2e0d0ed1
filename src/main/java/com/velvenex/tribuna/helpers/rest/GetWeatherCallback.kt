/*
 * Routes the result of an hourly weather request (TiempoHorario) to AemetWeatherListener, with
 * exactly one call to weatherOK or weatherKO per reply. When no body was parsed, the error body's
 * text is passed, or "-" if there is none. Transport failures pass the throwable's localized
 * message.
 */
package com.velvenex.tribuna.helpers.rest

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velvenex.tribuna.helpers.interfaces.AemetWeatherListener
import com.velvenex.tribuna.helpers.pojos.aemet.TiempoHorario
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetWeatherCallback(private val listener: AemetWeatherListener) :
    Callback<TiempoHorario> {
    override fun onResponse(call: Call<TiempoHorario>, response: Response<TiempoHorario>) {
        // Cancellation is checked first. A cancelled call that reaches onResponse still gets
        // weatherKO("-"), while in onFailure it gets no callback.
        if (!call.isCanceled) {
            FirebaseCrashlytics.getInstance().log("getWeather OK: ")
            val tiempoHorario = response.body()
            if (tiempoHorario != null) {
                // Only a body with estado 200 reaches weatherOK, so a 2xx HTTP status alone does
                // not mark success; any other estado is reported as "-".
                if (tiempoHorario.estado == 200) {
                    listener.weatherOK(tiempoHorario)
                } else listener.weatherKO("-")
            } else {
                val body = response.errorBody()
                if (body != null) {
                    listener.weatherKO(body.string())
                } else {
                    listener.weatherKO("-")
                }
            }
        } else listener.weatherKO("-")
    }

    override fun onFailure(call: Call<TiempoHorario>, t: Throwable) {
        FirebaseCrashlytics.getInstance().log("getWeather KO: " + t.localizedMessage)
        if (!call.isCanceled) {
            listener.weatherKO(t.localizedMessage)
        }
    }
}
