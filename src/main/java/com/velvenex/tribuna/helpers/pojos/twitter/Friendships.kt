/*
 * One entry of the getIsFollow reply; its connections list may be null.
 */
package com.velvenex.tribuna.helpers.pojos.twitter

class Friendships {
    var connections: List<String>? = null
}
