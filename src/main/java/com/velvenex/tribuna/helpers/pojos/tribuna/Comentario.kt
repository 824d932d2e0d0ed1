/*
 * Gson-mapped record. The _id object nests its string under $oid, which is read into the inner Id.
 * Both rates stay as strings, and created_at becomes a Date.
 */
package com.velvenex.tribuna.helpers.pojos.tribuna

import com.google.gson.annotations.SerializedName
import java.util.Date

class Comentario {

    @SerializedName("_id")
    var identifier: Id? = null

    @SerializedName("positive_rate")
    var positiveRate: String? = null

    var user: String? = null

    var text: String? = null

    @SerializedName("negative_rate")
    var negativeRate: String? = null

    @SerializedName("created_at")
    var createdAt: Date? = null

    inner class Id {

        @SerializedName("\$oid")
        var oIdentifier: String? = null

    }

}
