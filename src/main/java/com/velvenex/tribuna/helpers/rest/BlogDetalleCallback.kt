/*
 * Turns the Retrofit result of a single-blog request into one call on a TribunaBlogsListener: the
 * blog inside a successful body goes to blogDetalleOK, and every other outcome goes to
 * blogDetalleKO with a message.
 */
package com.velvenex.tribuna.helpers.rest

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velvenex.tribuna.helpers.interfaces.TribunaBlogsListener
import com.velvenex.tribuna.helpers.pojos.tribuna.BlogResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BlogDetalleCallback (private val idBlog: String, private val listener: TribunaBlogsListener) : Callback<BlogResponse> {
    override fun onResponse(call: Call<BlogResponse>, response: Response<BlogResponse>) {
        if (!call.isCanceled) {
            FirebaseCrashlytics.getInstance().log("getBlogDetalle OK: $idBlog")
            // A body without a blog, or no body at all (which Retrofit gives for a non-2xx
            // status), falls through to the error text or to "-".
            response.body()?.blog?.let {
                listener.blogDetalleOK(it)
            } ?: kotlin.run {
                response.errorBody()?.let {
                    listener.blogDetalleKO(it.string())
                } ?: kotlin.run {
                    listener.blogDetalleKO("-")
                }
            }
        }else{
            listener.blogDetalleKO("-")
        }
    }
    /**
     * Network and conversion errors land here, but a cancelled call produces no listener call.
     */
    override fun onFailure(call: Call<BlogResponse>, t: Throwable) {
        FirebaseCrashlytics.getInstance().log("getBlogs KO: ${t.localizedMessage}")
        if (!call.isCanceled) {
            listener.blogDetalleKO(t.localizedMessage)
        }
    }
}
