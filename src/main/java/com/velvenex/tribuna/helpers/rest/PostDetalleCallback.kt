/*
 * Unwraps the post from a PostResponse and delivers it to detallePostOK on a
 * TribunaDetallePostListener; a missing post, a missing body, a cancelled call or a failure all
 * end in detallePostKO.
 */
package com.velvenex.tribuna.helpers.rest

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velvenex.tribuna.helpers.interfaces.TribunaDetallePostListener
import com.velvenex.tribuna.helpers.pojos.tribuna.PostResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PostDetalleCallback constructor(private val idPost: String,  private val listener: TribunaDetallePostListener): Callback<PostResponse> {
    override fun onResponse(call: Call<PostResponse>, response: Response<PostResponse>) {
        // This is logged before the cancel check, so cancelled calls also leave this breadcrumb.
        FirebaseCrashlytics.getInstance().log("getPostDetalle OK: ${idPost}")
        if (!call.isCanceled) {

            // A successful body whose post is null is handled like an error; since a 2xx response
            // has no error body, the listener then receives "-".
            response.body()?.let { content ->
                content.post?.let {
                    listener.detallePostOK(it)
                } ?: kotlin.run {
                    response.errorBody()?.let { listener.detallePostKO(it.string()) } ?: kotlin.run {
                        listener.detallePostKO("-")
                    }
                }
            } ?: kotlin.run {
                response.errorBody()?.let { listener.detallePostKO(it.string()) } ?: kotlin.run {
                    listener.detallePostKO("-")
                }
            }
        } else {
            listener.detallePostKO("-")
        }
    }

    override fun onFailure(call: Call<PostResponse>, t: Throwable) {
        FirebaseCrashlytics.getInstance().log("getPostDetalle KO: ${t.localizedMessage}")
        if (!call.isCanceled) {
            listener.detallePostKO(t.localizedMessage)
        }
    }
}
