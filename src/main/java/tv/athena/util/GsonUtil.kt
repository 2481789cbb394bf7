package tv.athena.util

import com.google.gson.Gson
import java.lang.reflect.Type

object GsonUtil {

    private val gson = Gson()

    /** Parses [json] into [type]; throws JsonSyntaxException on malformed input. */
    @JvmStatic
    fun <T> fromJson(json: String, type: Type): T? = gson.fromJson<T>(json, type)
}
