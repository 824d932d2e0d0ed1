/*
 * Routes a comment-post reply to TribunaAddCommentListener. A parsed ResponseComment of any status
 * reaches addCommentOK, or else addCommentKO gets error text, the throwable's message or "-".
 * Cancelled calls get "-" in onResponse and nothing in onFailure.
 */
package com.velvenex.tribuna.helpers.rest

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velvenex.tribuna.helpers.interfaces.TribunaAddCommentListener
import com.velvenex.tribuna.helpers.pojos.tribuna.ResponseComment
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SetAddCommentPostCallback(private val listener: TribunaAddCommentListener) :
    Callback<ResponseComment> {
    override fun onResponse(call: Call<ResponseComment>, response: Response<ResponseComment>) {
        if (!call.isCanceled) {
            FirebaseCrashlytics.getInstance().log("setAddCommentPost OK: ")
            val commentResponse = response.body()
            // Each ?: is taken when the expression before it is null. So the error body is read
            // when body() is null, and "-" is used when both are missing.
            commentResponse?.let {
                listener.addCommentOK(commentResponse)
            } ?: response.errorBody()?.let {
                listener.addCommentKO(it.string())
            } ?: listener.addCommentKO("-")
        } else listener.addCommentKO("-")
    }

    override fun onFailure(call: Call<ResponseComment>, t: Throwable) {
        FirebaseCrashlytics.getInstance().log("setAddCommentPost KO: " + t.localizedMessage)
        if (!call.isCanceled) {
            listener.addCommentKO(t.localizedMessage)
        }
    }
}
