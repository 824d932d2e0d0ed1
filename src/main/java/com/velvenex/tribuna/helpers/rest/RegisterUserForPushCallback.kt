/*
 * Reports the result of registering the user for push messages to TribunaRegisterUserListener.
 * registerUserOK receives the parsed RegisterResponser, and registerUserKO receives error-body
 * text, the throwable's message or "-". A Crashlytics line is written on every reply, before the
 * cancellation check in onResponse.
 */
package com.velvenex.tribuna.helpers.rest

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velvenex.tribuna.helpers.interfaces.TribunaRegisterUserListener
import com.velvenex.tribuna.helpers.pojos.tribuna.RegisterResponser
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterUserForPushCallback(private val listener: TribunaRegisterUserListener): Callback<RegisterResponser> {
    override fun onResponse(call: Call<RegisterResponser>, response: Response<RegisterResponser>) {
        FirebaseCrashlytics.getInstance().log("regiterUserForPush OK: ")
        if (!call.isCanceled) {
            val responser = response.body()
            if (responser != null) {
                // Only a body whose status is exactly "OK" reaches registerUserOK; any other status
                // is reported as "-".
                if (responser.status != null&&responser.status=="OK") {
                    listener.registerUserOK(responser)
                } else listener.registerUserKO("-")
            } else {
                // This branch is reached when Retrofit parsed no body, as for a non-2xx status.
                // string() consumes the error body, so it is read only once.
                val body = response.errorBody()
                if (body != null) {
                    listener.registerUserKO(body.string())
                } else {
                    listener.registerUserKO("-")
                }
            }
        } else listener.registerUserKO("-")
    }

    override fun onFailure(call: Call<RegisterResponser>, t: Throwable) {
        FirebaseCrashlytics.getInstance().log("regiterUserForPush KO: " + t.localizedMessage)
        if (!call.isCanceled) {
            listener.registerUserKO(t.localizedMessage)
        }
    }
}
