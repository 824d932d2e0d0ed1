package com.velvenex.tribuna.helpers

import com.twitter.sdk.android.core.TwitterSession
import com.velvenex.tribuna.helpers.rest.twitter.MyTwitterApiClient

/**
 * The Twitter session and its API client, shared by the Twitter screens.
 */
object ConstantTwitter {
    var session: TwitterSession? = null
    var restTwitter: MyTwitterApiClient? = null
}
