// Stand-in for Twitter Kit's models (not served): the fields the app and the timeline read, under
// the API's snake_case JSON names.
package com.twitter.sdk.android.core.models

import com.google.gson.annotations.SerializedName

class User {
    var name: String = ""

    @SerializedName("screen_name")
    var screenName: String = ""

    @SerializedName("followers_count")
    var followersCount: Int = 0

    @SerializedName("profile_image_url_https")
    var profileImageUrlHttps: String = ""
}

class Tweet {
    var id: Long = 0
    var text: String = ""
    var user: User? = null
}
