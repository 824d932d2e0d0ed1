/*
 * Empty marker class carrying no data; only its type identifies it.
 */
package com.velvenex.tribuna.helpers.pojos.tribuna

class BackToCoverEvent
