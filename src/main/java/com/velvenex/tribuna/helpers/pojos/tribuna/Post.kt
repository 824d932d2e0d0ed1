package com.velvenex.tribuna.helpers.pojos.tribuna

import com.google.gson.annotations.SerializedName
import com.velvenex.tribuna.helpers.ConstantHelper

import java.io.Serializable
import java.util.Date

import kotlin.text.Regex

/**
 * Properties without SerializedName are read from JSON keys named exactly like the Kotlin
 * property.
 */
class Post : Item(), Serializable {
    var title: String? = null

    var blog: Blog? = null

    @SerializedName("blog_id_to_s")
    var blogIdentifier: String? = null

    @SerializedName("_id")
    var identifier: String? = null

    var isLast: Boolean = false

    @SerializedName("publish_at")
    var publishAt: Date? = null

    var position: Int = 0

    @SerializedName("first_image_detail_url")
    var firstImageDetailUrl: String? = null

    @SerializedName("url_for_share")
    var shareUrl: String? = null

    /**
     * Null while no summary is set; otherwise CR and LF are removed before ConstantHelper.stripHtml
     * runs.
     */
    var summary: String? = null
        get() = field?.let { ConstantHelper.stripHtml(it.replace("\n", "").replace("\r", "")) }

    // Drops empty paragraphs/headings and line breaks from the HTML body
    var text: String? = null
        get() = (field ?: "")
            .replace(Regex("<p>&nbsp;</p>"), "")
            .replace(Regex("<h2>&nbsp;</h2>"), "")
            .replace(Regex("(\r\n|\n)"), "")
            .replace(Regex("(\r\n|\n)"), "")

    val words = 0f
}
