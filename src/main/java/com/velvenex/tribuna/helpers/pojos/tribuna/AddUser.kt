/*
 * Registration form fields, all optional strings, including a repeated password.
 */
package com.velvenex.tribuna.helpers.pojos.tribuna

class AddUser {
    var name: String? = null
    var dni: String? = null
    var age: String? = null
    var email: String? = null
    var password: String? = null
    var repassword: String? = null
}
