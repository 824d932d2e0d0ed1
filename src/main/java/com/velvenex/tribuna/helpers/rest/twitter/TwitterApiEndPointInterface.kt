/*
 * Declares Retrofit calls to Twitter's 1.1 REST API that read a profile, check friendship status
 * and follow or unfollow by screen name. The leading "/" makes each path resolve from the base
 * URL's host.
 */
package com.velvenex.tribuna.helpers.rest.twitter

import com.google.gson.JsonObject
import com.velvenex.tribuna.helpers.pojos.twitter.Friendships
import com.twitter.sdk.android.core.models.User

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface TwitterApiEndPointInterface {

    /**
     * Retrofit leaves out a null screen_name entirely.
     */
    @GET("/1.1/users/show.json")
    fun getUserData(
        @Query("screen_name") name: String?
    ): Call<User>

    /**
     * Same endpoint as getUserData, keyed by numeric user_id.
     */
    @GET("/1.1/users/show.json")
    fun show(
        @Query("user_id") ownerid: Long
    ): Call<User>

    @GET("/1.1/friendships/lookup.json")
    fun getIsFollow(
        @Query("screen_name") name: String?
    ): Call<List<Friendships>>

    /**
     * The follow Boolean is form-encoded as "true" or "false".
     */
    @FormUrlEncoded
    @POST("/1.1/friendships/create.json")
    fun setFollowCreate(
        @Field("screen_name") name: String?,
        @Field("follow") follow: Boolean
    ): Call<JsonObject>

    @FormUrlEncoded
    @POST("/1.1/friendships/destroy.json")
    fun setFollowDestroy(
        @Field("screen_name") name: String?
    ): Call<JsonObject>
}
