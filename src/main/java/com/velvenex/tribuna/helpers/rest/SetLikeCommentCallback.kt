/*
 * Logs the outcome of a like request to Crashlytics and nothing else: no listener is told, and the
 * JsonObject reply, its status and cancellation are all ignored.
 */
package com.velvenex.tribuna.helpers.rest

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SetLikeCommentCallback() : Callback<JsonObject> {
    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        FirebaseCrashlytics.getInstance().log("setLikeComment OK: ")
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        FirebaseCrashlytics.getInstance().log("setLikeComment KO: " + t.localizedMessage)
    }
}
