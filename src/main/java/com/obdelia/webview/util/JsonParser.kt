package com.obdelia.webview.util

import com.google.gson.Gson

/** The JSON the JS API answers pages with. */
object JsonParser {

    private val gson = Gson()

    fun toJson(p: Any?): String = gson.toJson(p)
}
