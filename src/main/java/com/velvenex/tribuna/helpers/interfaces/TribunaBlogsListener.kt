/*
 * Results of two blog loads, the blogs grouped by weekday and one blog's posts, each with its own
 * error path.
 */
package com.velvenex.tribuna.helpers.interfaces

import com.velvenex.tribuna.helpers.pojos.tribuna.Blogs
import com.velvenex.tribuna.helpers.pojos.tribuna.Post

interface TribunaBlogsListener {
    fun blogsDaysOK(blogsList: List<Blogs>)
    fun blogsDaysKO(error: String)
    fun blogDetalleOK(postList: List<Post>)
    fun blogDetalleKO(error: String)
}
