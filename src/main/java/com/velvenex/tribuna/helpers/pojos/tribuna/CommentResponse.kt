/*
 * Pairs a nullable Comment with a siteId read from site_id.
 */
package com.velvenex.tribuna.helpers.pojos.tribuna

import com.google.gson.annotations.SerializedName

class CommentResponse {

    var comment: Comment? = null

    @SerializedName("site_id")
    var siteId: String? = null

}
