/*
 * Email and password sent when logging a user in.
 */
package com.velvenex.tribuna.helpers.pojos.tribuna

class UserLogin {
    var email: String? = null
    var password: String? = null
}
