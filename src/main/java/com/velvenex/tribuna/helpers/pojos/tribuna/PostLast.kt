/*
 * Holds a nullable list of Post entries in one field named post.
 */
package com.velvenex.tribuna.helpers.pojos.tribuna

class PostLast {
    var post: List<Post>? = null
}
