/*
 * A titled album of image URLs; Serializable, and the list starts out empty.
 */
package com.velvenex.tribuna.helpers.pojos.tribuna

import java.io.Serializable

class Album : Serializable {
    var title: String? = null
    var images: List<String> = mutableListOf()
}
