/*
 * Holds one Post in a field named post, null until set.
 */
package com.velvenex.tribuna.helpers.pojos.tribuna

class PostResponse {
    var post: Post? = null
}
