// Plain stand-in for Twitter Kit's sign-in (a sign-in service): no server and no browser; signing
// in hands a fixed local session to the callback and makes it TwitterCore's active session.
package com.twitter.sdk.android.core.identity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.Button
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterSession

class TwitterAuthClient {

    fun authorize(activity: Activity, callback: Callback<TwitterSession>) = signIn(callback)

    internal fun signIn(callback: Callback<TwitterSession>) {
        val session = TwitterSession("local-token")
        TwitterCore.getInstance().sessionManager.activeSession = session
        callback.success(Result(session))
    }

    /**
     * No sign-in screen is started, so no result comes back for it.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}

class TwitterLoginButton(context: Context, attrs: AttributeSet?) : Button(context, attrs) {

    var callback: Callback<TwitterSession>? = null

    private val authClient = TwitterAuthClient()

    init {
        if (text.isNullOrEmpty()) text = "Iniciar sesión con Twitter"
        setOnClickListener { callback?.let { authClient.signIn(it) } }
    }
}
