/*
 * Result of loading the latest posts, or an error text.
 */
package com.velvenex.tribuna.helpers.interfaces

import com.velvenex.tribuna.helpers.pojos.tribuna.Post

interface TribunaPostLastListener {
    fun postOK(postList: List<Post>)
    fun postKO(error: String)
}
