/*
 * Declares key-value config access: typed getters with fallbacks, class-based lookups, per-key
 * change callbacks that are registered and removed in pairs, and initConfig.
 */
package com.yy.mobile.service

import androidx.annotation.Keep

@Keep
interface AppConfigService {

    fun getString(key: String, default: String): String

    fun getLong(key: String, default: Long = 0): Long

    fun getBoolean(key: String, default: Boolean = false): Boolean

    fun getInt(key: String, default: Int = 0): Int

    fun <T> get(key: String, clazz: Class<T>): T?

    fun <T> get(key: String, clazz: Class<T>, default: T?): T?

    fun registerKeyChanged(key: String, callBack: FireBaseConfigChangedCallBack)

    fun unRegisterKeyChanged(key: String, callBack: FireBaseConfigChangedCallBack)

    fun initConfig()
}
