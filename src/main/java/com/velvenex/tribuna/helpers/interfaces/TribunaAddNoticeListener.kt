/*
 * Result of sending a citizen news item: the server's reply, or an error text.
 */
package com.velvenex.tribuna.helpers.interfaces

import com.velvenex.tribuna.helpers.pojos.tribuna.ResponseComment

interface TribunaAddNoticeListener {
    fun addNoticeOK(result: ResponseComment)
    fun addNoticeKO(error: String)
}
