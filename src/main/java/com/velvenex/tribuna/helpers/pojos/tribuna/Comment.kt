/*
 * Plain Gson-mapped record of five nullable strings; the keys commentable_id, commentable_type and
 * captcha_fake map to camelCase properties.
 */
package com.velvenex.tribuna.helpers.pojos.tribuna

import com.google.gson.annotations.SerializedName

class Comment {

    @SerializedName("commentable_id")
    var commentableIdentifier: String? = null

    @SerializedName("commentable_type")
    var commentableType: String? = null

    var text: String? = null

    var user: String? = null

    @SerializedName("captcha_fake")
    var captchaFake: String? = null
}
