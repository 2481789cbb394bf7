package com.yy.mobile.util

import android.content.Context
import tv.athena.util.NetworkUtils

class NetStatusUtil private constructor() {

    /** Network type code of [NetworkUtils.getNetworkType]: 1 wifi, 2/3/4 for 2G/3G/4G, 5 unknown. */
    fun getNetType(context: Context): Int = NetworkUtils.getNetworkType(context)

    companion object {
        private val instance = NetStatusUtil()

        @JvmStatic
        fun getInstance(): NetStatusUtil = instance
    }
}
