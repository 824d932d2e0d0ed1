/*
 * Takes the result of a PostLast request and passes its post to postOK on a
 * TribunaPostLastListener. Every other outcome goes to postKO with the server error text, "-" or
 * the failure message.
 */
package com.velvenex.tribuna.helpers.rest

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velvenex.tribuna.helpers.interfaces.TribunaPostLastListener
import com.velvenex.tribuna.helpers.pojos.tribuna.PostLast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PostLastCallback constructor(private val listener: TribunaPostLastListener): Callback<PostLast> {
    override fun onResponse(call: Call<PostLast>, response: Response<PostLast>) {
        if (!call.isCanceled) {
            FirebaseCrashlytics.getInstance().log("getPostLast OK: ")
            response.body()?.let {
                // The inner it shadows the body, so here it is the post itself.
                it.post?.let {
                    listener.postOK(it)
                }?: kotlin.run {
                    response.errorBody()?.let {
                        listener.postKO(it.string())
                    } ?: run {
                        listener.postKO("-")
                    }
                }
            }?: kotlin.run {
                response.errorBody()?.let {
                    listener.postKO(it.string())
                } ?: run {
                    listener.postKO("-")
                }
            }
        } else {
            listener.postKO("-")
        }
    }
    override fun onFailure(call: Call<PostLast>, t: Throwable) {
        FirebaseCrashlytics.getInstance().log("getPostLast KO: ${t.localizedMessage}")
        // Cancelled calls report nothing from onFailure, whereas a cancelled onResponse still
        // reports "-".
        if (!call.isCanceled) {
            listener.postKO(t.localizedMessage)
        }
    }
}
