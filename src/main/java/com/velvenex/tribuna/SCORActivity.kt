/*
 * Base activity for screens that report a comScore view event: notifySection maps an AppSection,
 * plus an optional slug for detail screens, to an ns_category label and sends it.
 */
package com.velvenex.tribuna

import androidx.appcompat.app.AppCompatActivity
import com.comscore.Analytics
import java.util.HashMap

open class SCORActivity : AppCompatActivity() {

    /**
     * The event is always sent. For NEW, BLOG or POST with a null slug, or for a section with no
     * branch below, the map is empty and no ns_category is set.
     */
    fun notifySection(section: AppSection, slug: String? = null) {
        val map = HashMap<String, String>()
        when (section) {
            AppSection.SPLASH -> {
                map["ns_category"] = "splash"
            }
            AppSection.NEWS -> {
                map["ns_category"] = "noticias"
            }
            AppSection.NEW -> {
                // The slug is appended after the prefix, so slug "abc" gives "noticia: abc".
                slug?.let {
                    map["ns_category"] = "noticia: $it"
                }
            }
            AppSection.BLOGS -> {
                map["ns_category"] = "blogs"
            }
            AppSection.BLOG -> {
                slug?.let {
                    map["ns_category"] = "blog: $it"
                }
            }
            AppSection.POST -> {
                slug?.let {
                    map["ns_category"] = "post: $it"
                }
            }
            AppSection.YOUR_NEWS -> {
                map["ns_category"] = "tus_noticias"
            }
            AppSection.TWITTER -> {
                map["ns_category"] = "twitter"
            }
            AppSection.FACEBOOK -> {
                map["ns_category"] = "facebook"
            }
            else -> {}
        }
        Analytics.notifyViewEvent(map)
    }

}
