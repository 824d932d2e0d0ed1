/*
 * Passes the reply to a comment submission to TribunaAddCommentListener. Any parsed
 * ResponseComment goes to addCommentOK without its status being checked. Otherwise addCommentKO
 * gets error-body text, a throwable message or "-". The CommentResponse given to the constructor
 * only feeds the Crashlytics log line.
 */
package com.velvenex.tribuna.helpers.rest

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velvenex.tribuna.helpers.interfaces.TribunaAddCommentListener
import com.velvenex.tribuna.helpers.pojos.tribuna.CommentResponse
import com.velvenex.tribuna.helpers.pojos.tribuna.ResponseComment
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SetAddCommentCallback(
    private val commentResponse: CommentResponse,
    private val listener: TribunaAddCommentListener
) :
    Callback<ResponseComment> {
    override fun onResponse(call: Call<ResponseComment>, response: Response<ResponseComment>) {
        if (!call.isCanceled) {
            FirebaseCrashlytics.getInstance().log("setAddComment OK: " + commentResponse)
            // This local shadows the constructor property, so the log line above shows the sent
            // comment, while the calls below use the reply.
            val commentResponse = response.body()
            commentResponse?.let {
                listener.addCommentOK(commentResponse)
            } ?: response.errorBody()?.let {
                listener.addCommentKO(it.string())
            } ?: listener.addCommentKO("-")
        } else listener.addCommentKO("-")
    }

    override fun onFailure(call: Call<ResponseComment>, t: Throwable) {
        FirebaseCrashlytics.getInstance().log("setAddComment KO: " + t.localizedMessage)
        if (!call.isCanceled) {
            listener.addCommentKO(t.localizedMessage)
        }
    }
}
