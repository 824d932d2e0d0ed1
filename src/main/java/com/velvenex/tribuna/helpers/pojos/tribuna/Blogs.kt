package com.velvenex.tribuna.helpers.pojos.tribuna

/**
 * The blogs of one weekday.
 */
class Blogs {
    var day: String? = null
    var blogs: List<Blog>? = null
}
