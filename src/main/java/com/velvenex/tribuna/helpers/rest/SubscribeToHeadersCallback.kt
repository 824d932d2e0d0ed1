/*
 * Retrofit callback for the header subscription that reports success only when the body's status
 * is exactly "OK". Any other outcome calls subscriptionKO: with the error body's text, with the
 * exception message, or with "-" for a null or non-OK status, a body-less error or a canceled
 * call. On a failure after cancellation no listener method runs.
 */
package com.velvenex.tribuna.helpers.rest

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velvenex.tribuna.helpers.interfaces.TribunaSubscriptionListener
import com.velvenex.tribuna.helpers.pojos.tribuna.RegisterResponser
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SubscribeToHeadersCallback (private val listener: TribunaSubscriptionListener) : Callback<RegisterResponser> {

    override fun onResponse(call: Call<RegisterResponser>, response: Response<RegisterResponser>) {

        if (!call.isCanceled) {
            // Logged for every non-canceled response, even one that goes on to call
            // subscriptionKO.
            FirebaseCrashlytics.getInstance().log("subscribeToHeaders OK: ")

            val rc = response.body()
            if (rc != null ) {
                // A body with a null status or a status such as "ok" falls through to
                // subscriptionKO("-").
                if (rc.status != null && rc.status == "OK")
                    listener.subscriptionOK(rc )
                else
                    listener.subscriptionKO("-")
            } else {
                response.errorBody()?.let {
                    listener.subscriptionKO(it.string())
                } ?: run {
                    listener.subscriptionKO("-")
                }
            }
        } else {
            listener.subscriptionKO("-")
        }
    }

    override fun onFailure(call: Call<RegisterResponser>, t: Throwable) {
        FirebaseCrashlytics.getInstance().log("subscribeToHeaders KO: ${t.localizedMessage}")
        if (!call.isCanceled)
            listener.subscriptionKO(t.localizedMessage)
    }
}
