/*
 * Holds a nullable list of Post, so null differs from an empty list.
 */
package com.velvenex.tribuna.helpers.pojos.tribuna

class BlogResponse {
    var blog: List<Post>? = null
}
