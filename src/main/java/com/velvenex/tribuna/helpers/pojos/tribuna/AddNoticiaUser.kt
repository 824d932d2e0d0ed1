package com.velvenex.tribuna.helpers.pojos.tribuna

import android.net.Uri
import java.io.File

/**
 * A news item sent by a citizen journalist. It travels as multipart parts, not as JSON.
 */
class AddNoticiaUser {
    var title: String? = null
    var summary: String? = null
    var body: String? = null
    var file: File? = null
    var uri: Uri? = null
    var filename: String? = null
    var token: String? = null
    var siteId: String? = null
}
