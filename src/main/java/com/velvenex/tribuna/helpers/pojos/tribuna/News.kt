package com.velvenex.tribuna.helpers.pojos.tribuna

import com.google.gson.annotations.SerializedName
import com.velvenex.tribuna.R
import com.velvenex.tribuna.helpers.ConstantHelper
import com.velvenex.tribuna.utils.VelvenexGeneralHelper
import java.io.Serializable
import java.util.Date

class News : Item(), Serializable {

    /**
     * Typed Any? so "_id" can arrive in any JSON shape; read it through stringIdentifier().
     */
    @SerializedName("_id")
    var identifier: Any? = null

    @SerializedName("first_image_detail_url")
    var firstImageDetailUrl: String? = null

    @SerializedName("root_seccion_id")
    var rootSeccionIdentifier: String? = null
        /**
         * Private setter: any code can read it, but only this class or field-level deserialization
         * writes it.
         */
        private set

    @SerializedName("created_at")
    var createdAt: Date? = null

    @SerializedName("first_video_id")
    var firstVideoIdentifier: String? = null

    @SerializedName("first_video_url")
    var firstVideoUrl: String? = null

    @SerializedName("first_video_type")
    var firstVideoType: String? = null

    @SerializedName("_slugs")
    var slugs: List<String>? = null

    var seccion: String? = null
        private set
    var id: String? = null

    var slug: String? = null
        private set

    var title: String? = null

    /**
     * Private, so no accessors are generated that would clash with the explicit
     * getSummary/setSummary pair.
     */
    private var summary: String? = null

    private var text: String? = null

    var isDestacada: Boolean = false

    var colorDestacada: String = ""

    var isNotificacion: Boolean = false

    // Header (site_id) of a news item opened from a push; 0 is the chosen header.
    var siteId: Int = 0

    var isRelacionada: Boolean = false

    var author: String? = null
        private set

    /**
     * Reading relacionadas before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var relacionadas: List<Relacionada>

    /**
     * Throws if summary is null. Every \n and \r is removed before HTML stripping, so
     * "a\r\n<b>b</b>" reaches stripHtml as "a<b>b</b>".
     */
    fun getSummary(): String = with(summary!!.replace("\n", "").replace("\r", "")) {
        ConstantHelper.stripHtml(this)
    }

    fun setSummary(summary: String?) {
        this.summary = summary
    }

    var albumList: List<Album> = mutableListOf()

    /**
     * Drops &nbsp;-only <p> and <h2> blocks and \r\n or \n breaks, and returns "" when text is
     * null. A lone \r is kept. Example: "<p>&nbsp;</p>\n<p>Hola</p>" becomes "<p>Hola</p>".
     */
    fun getText(): String = this.text
            ?.replace("<p>&nbsp;</p>".toRegex(), "")
            ?.replace("<h2>&nbsp;</h2>".toRegex(), "")
            ?.replace("(\r\n|\n)".toRegex(), "")
            ?.replace("(\r\n|\n)".toRegex(), "") ?: ""

    fun setText(text: String?) {
        this.text = text
    }

    /**
     * Same fallback as Blog: null or empty author yields menu_tribuna, or "" if that lookup
     * returns null.
     */
    fun formattedAuthor(): String {
        return if (author.isNullOrEmpty()) VelvenexGeneralHelper.getString(R.string.menu_tribuna)
                ?: "" else author ?: ""
    }

    // "_id" is only used when it arrives as a plain string; otherwise falls back to id.
    fun stringIdentifier(): String? = if (identifier is String) identifier as String? else id


}
