package com.velvenex.tribuna.helpers.pojos.tribuna

/**
 * Reply of the comment, register and login calls; login counts only with status "OK".
 */
class ResponseComment {
    var status: String? = null
    var token: String? = null
}
