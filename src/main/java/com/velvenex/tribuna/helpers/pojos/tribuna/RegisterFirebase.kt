/*
 * Groups two tokens with the cabeceras and so strings; only firebaseToken is non-null, defaulting
 * to empty.
 */
package com.velvenex.tribuna.helpers.pojos.tribuna

import com.google.gson.annotations.SerializedName

class RegisterFirebase {
    @SerializedName("token_tribuna")
    var tribunaToken: String? = null

    @SerializedName("token_firebase")
    var firebaseToken: String = ""
    var cabeceras: String? = null
    var so: String? = null
}
