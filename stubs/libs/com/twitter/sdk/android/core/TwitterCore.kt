// Plain stand-in for Twitter Kit's core (twitter-core, not served; sign-in is a service): the
// signed-in session is kept in memory, and TwitterApiClient's services are Retrofit + Gson on the
// `twitter.url` setting.
package com.twitter.sdk.android.core

import android.content.Context
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object Twitter {
    /**
     * Nothing to set up: the stand-in needs no consumer key.
     */
    fun initialize(context: Context) {}
}

class TwitterCore private constructor() {

    val sessionManager = SessionManager()

    companion object {
        private val instance = TwitterCore()

        fun getInstance() = instance
    }
}

class SessionManager {
    var activeSession: TwitterSession? = null
}

class TwitterSession(internal val token: String)

abstract class Callback<T> {
    abstract fun success(result: Result<T>)

    abstract fun failure(exception: TwitterException)
}

class Result<T>(val data: T)

class TwitterException(message: String) : RuntimeException(message)

/**
 * With a session, every request carries "Authorization: Bearer <token>".
 */
open class TwitterApiClient(private val session: TwitterSession? = null) {

    private val retrofit by lazy {
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request().newBuilder()
            session?.let { request.header("Authorization", "Bearer " + it.token) }
            chain.proceed(request.build())
        }.build()
        Retrofit.Builder()
                .baseUrl(System.getProperty("twitter.url", "https://api.twitter.com/")!!)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }

    fun <T> getService(cls: Class<T>): T = retrofit.create(cls)
}
