package com.velvenex.tribuna.helpers.rest

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velvenex.tribuna.helpers.interfaces.IneMunicipiosListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MunicipiosCallback (private val listener: IneMunicipiosListener) : Callback<Any> {
    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        if (!call.isCanceled) {
            FirebaseCrashlytics.getInstance().log("getMunicipios OK: ")
            response.body()?.let {
                // Only the List type is checked at runtime here, not that the items are strings.
                listener.municipiosOK(it as List<String>)
            } ?: kotlin.run {
                // No body: pass the error body text, else "-".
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
    override fun onFailure(call: Call<Any>, t: Throwable) {
        FirebaseCrashlytics.getInstance().log("getMunicipios KO: ${t.localizedMessage}")
        // Failures of cancelled calls are dropped silently.
        if (!call.isCanceled) {
            listener.municipiosKO(t.localizedMessage)
        }
    }

}
