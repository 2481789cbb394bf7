package com.bi.basesdk.util

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils2 {

    const val TYPE_NONE = 0
    const val TYPE_MOBILE = 1
    const val TYPE_WIFI = 2

    /** [TYPE_WIFI], [TYPE_MOBILE], or [TYPE_NONE] for no connected network (or another kind). */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getNetworkType(context: Context): Int {
        val manager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        if (info == null || !info.isConnected) return TYPE_NONE
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> TYPE_WIFI
            ConnectivityManager.TYPE_MOBILE -> TYPE_MOBILE
            else -> TYPE_NONE
        }
    }

    @JvmStatic
    fun isWifi(context: Context): Boolean = getNetworkType(context) == TYPE_WIFI
}
