/*
 * Result of posting a comment: the server's reply, or an error text.
 */
package com.velvenex.tribuna.helpers.interfaces

import com.velvenex.tribuna.helpers.pojos.tribuna.ResponseComment

interface TribunaAddCommentListener {
    fun addCommentOK(response: ResponseComment)
    fun addCommentKO(error: String)
}
