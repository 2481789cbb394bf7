package com.dralavo.commonutil.util

import android.content.Context
import android.content.SharedPreferences
import com.dralavo.commonutil.system.RuntimeContext

/**
 * The app's settings, kept in one SharedPreferences file. A key is either a string or the id of a
 * string resource whose text is the key.
 */
object PrefUtils {

    private val prefs: SharedPreferences by lazy {
        val context = RuntimeContext.getApplicationContext()
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
    }

    private fun key(resId: Int): String = RuntimeContext.getContext().getString(resId)

    @JvmStatic
    fun contains(key: Int): Boolean = prefs.contains(key(key))

    /** A flag is a boolean that is false until set. */
    @JvmStatic
    fun getFlag(key: Int): Boolean = getBoolean(key, false)

    @JvmStatic
    fun getBoolean(key: Int, def: Boolean): Boolean = getBoolean(key(key), def)

    @JvmStatic
    fun getBoolean(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)

    @JvmStatic
    fun putBoolean(key: Int, value: Boolean) = putBoolean(key(key), value)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    @JvmStatic
    fun getInt(key: Int, def: Int): Int = getInt(key(key), def)

    @JvmStatic
    fun getInt(key: String, def: Int): Int = prefs.getInt(key, def)

    @JvmStatic
    fun putInt(key: Int, value: Int) = putInt(key(key), value)

    @JvmStatic
    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    @JvmStatic
    fun getLong(key: Int, def: Long): Long = getLong(key(key), def)

    @JvmStatic
    fun getLong(key: String, def: Long): Long = prefs.getLong(key, def)

    @JvmStatic
    fun putLong(key: Int, value: Long) = putLong(key(key), value)

    @JvmStatic
    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    @JvmStatic
    fun getString(key: Int): String? = getString(key(key), null)

    @JvmStatic
    fun getString(key: Int, def: String?): String? = getString(key(key), def)

    @JvmStatic
    fun getString(key: String, def: String?): String? = prefs.getString(key, def)

    @JvmStatic
    fun putString(key: Int, value: String?) = putString(key(key), value)

    @JvmStatic
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()
}
