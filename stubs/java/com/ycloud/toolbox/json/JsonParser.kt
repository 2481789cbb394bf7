// Stand-in for the ycloud video SDK's JSON helper (com.ycloud.toolbox.json.JsonParser), which no
// registry serves: it reads JSON into plain objects with Gson.
package com.ycloud.toolbox.json

import com.google.gson.Gson
import com.google.gson.JsonArray

object JsonParser {
    private val gson = Gson()

    /** Each element of [array] read as a [type] (by field name); an absent array gives an empty list. */
    @JvmStatic
    fun <T> parseList(array: JsonArray?, type: Class<T>): List<T> =
        array?.map { gson.fromJson(it, type) } ?: emptyList()
}
