/*
 * Results of registering a user and of logging one in, each as a reply or an error text.
 */
package com.velvenex.tribuna.helpers.interfaces

import com.velvenex.tribuna.helpers.pojos.tribuna.ResponseComment

interface TribunaAddUserListener {
    fun addUserOK(result: ResponseComment)
    fun addUserKO(error: String)
    fun loginUserOK(result: ResponseComment)
    fun loginUserKO(error: String)
}
