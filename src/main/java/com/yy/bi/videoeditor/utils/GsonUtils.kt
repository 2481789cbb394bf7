/*
 * Turns objects into JSON with one shared Gson instance, and reads JSON back through GsonUtil for
 * a given Type.
 */
package com.yy.bi.videoeditor.utils

import com.google.gson.Gson
import java.lang.reflect.Type
import tv.athena.util.GsonUtil

object GsonUtils {

    private val gson = Gson()

    @JvmStatic
    fun toJson(src: Any?): String = gson.toJson(src)

    /**
     * Throws JsonSyntaxException on malformed input.
     */
    @JvmStatic
    fun <T> fromJson(json: String, type: Type): T? = GsonUtil.fromJson(json, type)
}
