/*
 * Delivers the result of the blog list request to a TribunaBlogsListener, sending the parsed list
 * to blogsDaysOK and any other outcome to blogsDaysKO with a text.
 */
package com.velvenex.tribuna.helpers.rest

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velvenex.tribuna.helpers.interfaces.TribunaBlogsListener
import com.velvenex.tribuna.helpers.pojos.tribuna.Blogs
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BlogsCallback (private val listener: TribunaBlogsListener) : Callback<List<Blogs>> {
    override fun onResponse(call: Call<List<Blogs>>, response: Response<List<Blogs>>) {
        if (!call.isCanceled) {
            FirebaseCrashlytics.getInstance().log("getBlogs OK: ")
            // An empty list still counts as success; only a missing body, as Retrofit gives for
            // non-2xx statuses, leads to the error branch.
            response.body()?.let {
                listener.blogsDaysOK(it)
            } ?: kotlin.run {
                response.errorBody()?.let {
                    listener.blogsDaysKO(it.string())
                } ?: kotlin.run {
                    listener.blogsDaysKO("-")
                }
            }
        }else{
            // Even when cancelled, a delivered response still produces a KO with "-", unlike
            // onFailure, which stays silent.
            listener.blogsDaysKO("-")
        }
    }
    override fun onFailure(call: Call<List<Blogs>>, t: Throwable) {
        FirebaseCrashlytics.getInstance().log("getBlogs KO: ${t.localizedMessage}")
        if (!call.isCanceled) {
            listener.blogsDaysKO(t.localizedMessage)
        }
    }

}
