/*
 * Serializable record whose Gson-mapped fields all start null. formattedAuthor returns
 * userFullName, or the menu_tribuna string resource when that name is null or empty, and "" if
 * that lookup yields null.
 */
package com.velvenex.tribuna.helpers.pojos.tribuna

import com.google.gson.annotations.SerializedName
import com.velvenex.tribuna.R
import com.velvenex.tribuna.utils.VelvenexGeneralHelper
import java.io.Serializable

class Blog : Serializable {
    var name: String? = null

    @SerializedName("_id")
    var identifier: String? = null

    var dayOfWeek: String? = null

    @SerializedName("user_avatar")
    var userAvatar: String? = null

    @SerializedName("user_full_name")
    var userFullName: String? = null

    fun formattedAuthor(): String {
        return if (userFullName.isNullOrEmpty()) VelvenexGeneralHelper.getString(R.string.menu_tribuna)
                ?: "" else userFullName ?: ""
    }
}
