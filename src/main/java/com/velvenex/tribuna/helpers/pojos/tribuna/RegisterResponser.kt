/*
 * Holds error, status and a token_tribuna token, each null until set.
 */
package com.velvenex.tribuna.helpers.pojos.tribuna

import com.google.gson.annotations.SerializedName

class RegisterResponser {
    var error: String? = null
    var status: String? = null

    @SerializedName("token_tribuna")
    var tribunaToken: String? = null
}
