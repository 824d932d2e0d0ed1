package com.velvenex.tribuna.helpers.pojos.tribuna

/**
 * Breaking news of the front page; color is a hex colour without '#'.
 */
class NewDestacada {
    var plainText: String? = null
    var noticiaIdentifier: String? = null
    var color: String? = null
}
