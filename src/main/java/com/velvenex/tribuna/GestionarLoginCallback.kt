/*
 * Twitter login callback: a successful session is handed to the activity's cargarLoginTwitter, and
 * failures are ignored. The activity must be non-null when success arrives.
 */
package com.velvenex.tribuna

import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession

class GestionarLoginCallback(private val activity: MainActivity?) : Callback<TwitterSession>() {

    override fun success(twitterSessionResult: Result<TwitterSession>) {
        activity!!.cargarLoginTwitter(twitterSessionResult.data)
    }

    override fun failure(e: TwitterException) {

    }

}
