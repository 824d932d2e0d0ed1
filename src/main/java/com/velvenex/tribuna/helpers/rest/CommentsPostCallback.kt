/*
 * Handles the reply of a ComentarioResponse call for idPost, forwarding the whole body to
 * comentarioOK or a message to comentarioKO on the given TribunaDetallePostListener.
 */
package com.velvenex.tribuna.helpers.rest

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velvenex.tribuna.helpers.interfaces.TribunaDetallePostListener
import com.velvenex.tribuna.helpers.pojos.tribuna.ComentarioResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CommentsPostCallback(private val idPost: String, private val listener: TribunaDetallePostListener) : Callback<ComentarioResponse> {
    override fun onResponse(call: Call<ComentarioResponse>, response: Response<ComentarioResponse>) {
        if (!call.isCanceled) {
            FirebaseCrashlytics.getInstance().log("getCommentsPost KO: $idPost")
            // Unlike the blog and post callbacks, the body is forwarded without looking at any
            // field inside it.
            response.body()?.let {
                listener.comentarioOK(it)
            } ?: kotlin.run {
                // string() consumes the error body stream, so its text can be read only once per
                // response.
                response.errorBody()?.let {
                    listener.comentarioKO(it.string())
                } ?: kotlin.run {
                    listener.comentarioKO("-")
                }
            }
        }else{
            listener.comentarioKO("-")
        }
    }
    /**
     * A failure of a call that was cancelled reaches no listener method at all.
     */
    override fun onFailure(call: Call<ComentarioResponse>, t: Throwable) {
        FirebaseCrashlytics.getInstance().log("getCommentsPost KO: ${t.localizedMessage}")
        if (!call.isCanceled) {
            listener.comentarioKO(t.localizedMessage)
        }
    }

}
