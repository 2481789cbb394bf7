package com.yy.mobile.util.pref

import com.dralavo.commonutil.util.PrefUtils

/**
 * Settings keyed by string resource ids, in the same store as [PrefUtils].
 */
object SharedPrefUtils {

    @JvmStatic
    fun getString(key: Int): String? = PrefUtils.getString(key)

    @JvmStatic
    fun getString(key: Int, def: String?): String? = PrefUtils.getString(key, def)

    @JvmStatic
    fun put(key: Int, value: String?) = PrefUtils.putString(key, value)

    @JvmStatic
    fun put(key: Int, value: Int) = PrefUtils.putInt(key, value)
}
