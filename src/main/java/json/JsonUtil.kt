/*
 * Wraps one shared Gson instance; the Type overload serves generic targets such as lists, which a
 * Class cannot describe.
 */
package json

import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * JSON to and from objects, with Gson.
 */
object JsonUtil {

    private val gson = Gson()

    @JvmStatic
    fun toJson(value: Any?): String = gson.toJson(value)

    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>): T = gson.fromJson(json, clazz)

    @JvmStatic
    fun <T> fromJson(json: String?, type: Type): T = gson.fromJson(json, type)
}
