/*
 * Reads and writes typed values in one SharedPreferences file; writes use apply(), which updates
 * the in-memory values at once and saves them to disk in the background.
 */
package app.prefs

import android.content.SharedPreferences

/**
 * Typed reads and writes over one SharedPreferences file.
 */
open class PrefsBase(private val preferences: SharedPreferences) {
    fun getBoolean(key: String, def: Boolean): Boolean = preferences.getBoolean(key, def)

    fun getFloat(key: String, def: Float): Float = preferences.getFloat(key, def)

    fun getLong(key: String, def: Long = 0L): Long = preferences.getLong(key, def)

    fun putLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    /**
     * A null from the platform call falls back to def, so callers always get a non-null string.
     */
    fun getString(key: String, def: String): String = preferences.getString(key, def) ?: def

    fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()
}
