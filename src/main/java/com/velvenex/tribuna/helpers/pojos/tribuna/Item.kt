/*
 * Open, member-less Serializable base that News extends.
 */
package com.velvenex.tribuna.helpers.pojos.tribuna

import java.io.Serializable

open class Item : Serializable
