/*
 * Result of registering a user: the server's reply, or an error text.
 */
package com.velvenex.tribuna.helpers.interfaces

import com.velvenex.tribuna.helpers.pojos.tribuna.RegisterResponser

interface TribunaRegisterUserListener {
    fun registerUserOK(response: RegisterResponser)
    fun registerUserKO(error: String)
}
