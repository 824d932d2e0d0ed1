/*
 * Wraps the Twitter SDK's API client around a session and exposes four requests: user profile,
 * friendship lookup, follow and unfollow. Each request is enqueued asynchronously with a
 * TwitterCallback that pairs one OK and one KO method of the listener, so callers receive results
 * only through TwitterUserListener. TwitterCallback logs each outcome to Crashlytics under the
 * request name, then passes on either the body or an error text.
 */
package com.velvenex.tribuna.helpers.rest.twitter

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.twitter.sdk.android.core.TwitterApiClient
import com.twitter.sdk.android.core.TwitterSession
import com.velvenex.tribuna.helpers.interfaces.TwitterUserListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Twitter API calls made with the signed-in session; each result goes to a TwitterUserListener.
 */
class MyTwitterApiClient(session: TwitterSession?) : TwitterApiClient(session) {
    /**
     * Built once per client from the endpoint interface; calls made through it are signed with the
     * session given to the constructor.
     */
    private val service = getService(TwitterApiEndPointInterface::class.java)

    fun getUserData(listener: TwitterUserListener, screenName: String) {
        service.getUserData(screenName).enqueue(TwitterCallback("getUserData", listener::twitterUserDataOK, listener::twitterUserDataKO))
    }

    fun getIsFollow(listener: TwitterUserListener, screenName: String) {
        service.getIsFollow(screenName).enqueue(TwitterCallback("getIsFollow", listener::twitterIsFollowOK, listener::twitterIsFollowKO))
    }

    fun setFollowCreate(listener: TwitterUserListener, screenName: String) {
        service.setFollowCreate(screenName, true).enqueue(TwitterCallback("setFollowCreate", listener::twitterFollowOK, listener::twitterFollowKO))
    }

    fun setFollowDestroy(listener: TwitterUserListener, screenName: String) {
        service.setFollowDestroy(screenName).enqueue(TwitterCallback("setFollowDestroy", listener::twitterUnFollowOK, listener::twitterUnFollowKO))
    }
}

/**
 * Like the RESTHelper callbacks: the body goes to ok, else the error body text or "-" to ko; a
 * failure of a cancelled call is not reported.
 */
private class TwitterCallback<T>(private val name: String, private val ok: (T) -> Unit, private val ko: (String) -> Unit) : Callback<T> {
    override fun onResponse(call: Call<T>, response: Response<T>) {
        FirebaseCrashlytics.getInstance().log("$name OK: ")
        // A response without a body, such as an HTTP error, goes to ko with the error body text;
        // when that is missing too, ko gets "-".
        response.body()?.let { ok(it) } ?: ko(response.errorBody()?.string() ?: "-")
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        FirebaseCrashlytics.getInstance().log("$name KO: ${t.localizedMessage}")
        if (!call.isCanceled) {
            ko(t.localizedMessage ?: "-")
        }
    }
}
