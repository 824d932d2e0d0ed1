/*
 * Receives each result of MyTwitterApiClient: a user's profile, the follow and unfollow replies as
 * raw JSON, and the friendship entries; every request has its own error callback.
 */
package com.velvenex.tribuna.helpers.interfaces

import com.google.gson.JsonObject
import com.twitter.sdk.android.core.models.User
import com.velvenex.tribuna.helpers.pojos.twitter.Friendships

interface TwitterUserListener {
    fun twitterUserDataOK(user: User)
    fun twitterUserDataKO(error: String)
    fun twitterFollowOK(user: JsonObject)
    fun twitterFollowKO(error: String)
    fun twitterUnFollowOK(user: JsonObject)
    fun twitterUnFollowKO(error: String)
    fun twitterIsFollowOK(result: List<Friendships>)
    fun twitterIsFollowKO(error: String)
}
