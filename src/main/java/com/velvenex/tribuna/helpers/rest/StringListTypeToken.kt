/*
 * Captures ArrayList<String> at runtime so Gson can decode string lists.
 */
package com.velvenex.tribuna.helpers.rest

import com.google.gson.reflect.TypeToken

class StringListTypeToken : TypeToken<ArrayList<String>>()
