package com.yy.bi.videoeditor.util

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/**
 * Puts the user's text into an effect's JSON: every member, at any depth, whose name is one of the
 * template's keys and whose value is a plain value gets the text.
 */
object TextReplacer {

    /**
     * Changes json in place and returns it.
     */
    @JvmStatic
    fun replaceText(text: String?, json: JsonElement, keys: JsonArray): JsonElement {
        val names = HashSet<String>()
        keys.forEach { if (it.isJsonPrimitive) names.add(it.asString) }
        if (names.isNotEmpty()) {
            replace(json, if (text == null) JsonNull.INSTANCE else JsonPrimitive(text), names)
        }
        return json
    }

    private fun replace(element: JsonElement, text: JsonElement, names: Set<String>) {
        when {
            element.isJsonObject -> {
                val obj: JsonObject = element.asJsonObject
                for (name in obj.keySet().toList()) {
                    val value = obj.get(name)
                    if (name in names && (value.isJsonPrimitive || value.isJsonNull)) {
                        obj.add(name, text)
                    } else {
                        replace(value, text, names)
                    }
                }
            }
            element.isJsonArray -> element.asJsonArray.forEach { replace(it, text, names) }
        }
    }
}
