package com.velvenex.tribuna.helpers.pojos.tribuna

import com.velvenex.tribuna.R
import com.velvenex.tribuna.utils.VelvenexGeneralHelper
import java.io.Serializable

/**
 * A related news item inside News; id is the news id that opens it.
 */
class Relacionada : Serializable {
    var id: String? = null
    var title: String? = null
    var image: String? = null
    var author: String? = null
    var slug: String? = null

    fun formattedAuthor(): String {
        return if (author.isNullOrEmpty()) VelvenexGeneralHelper.getString(R.string.menu_tribuna)
                ?: "" else author ?: ""
    }
}
