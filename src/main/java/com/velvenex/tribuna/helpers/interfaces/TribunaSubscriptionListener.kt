/*
 * Result of a subscription request: the server's reply, or an error text.
 */
package com.velvenex.tribuna.helpers.interfaces

import com.velvenex.tribuna.helpers.pojos.tribuna.RegisterResponser

interface TribunaSubscriptionListener {
    fun subscriptionOK(responser: RegisterResponser)
    fun subscriptionKO(error: String)
}
