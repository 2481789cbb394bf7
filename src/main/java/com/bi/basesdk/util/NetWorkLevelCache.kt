/*
 * Keeps one video speed value per network in CommonPrefs. The key is the Wi-Fi SSID, or
 * "biugo_mobile_net_" plus the mobile network type, followed by "video". It is built on first use
 * and rebuilt on each NetWorkEvent received through Sly, so get and put work on the entry for the
 * network last reported.
 */
package com.bi.basesdk.util

import android.content.Context
import android.net.wifi.WifiManager
import com.bi.basesdk.netmonitor.NetWorkEvent
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.log.MLog
import app.prefs.CommonPrefs
import network.NetworkChecker
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.util.RuntimeInfo

object NetWorkLevelCache {
    private var useWifi = NetworkUtils2.isWifi(RuntimeInfo.appContext)
    private var networkKey = ""
    private val cacheType = "video"

    /**
     * This runs after useWifi is initialized, because property initializers and init blocks run in
     * declaration order.
     */
    init {
        refreshNetworkKey()
        Sly.subscribe(this)
    }

    fun getVideoSpeedCache(): Long {
        return (CommonPrefs.instance().getLong(networkKey + cacheType)).apply {
            MLog.info("NetWorkLevelCache", "getVideoSpeedCache :$this")
        }
    }

    fun refreshNetworkKey() {
        networkKey = if (useWifi) {
            val wifiManager = BasicConfig.getInstance().appContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            wifiManager.connectionInfo.ssid
        } else {
            "biugo_mobile_net_" + NetworkChecker.getNetworkType()
        }
    }

    fun putVideoSpeedCache(cache: Long) {
        MLog.info("NetWorkLevelCache", "updateVideoSpeedCache :$cache")
        CommonPrefs.instance().putLong(networkKey + cacheType, cache)
    }

    @MessageBinding
    fun onNetworkEvent(event: NetWorkEvent) {
        // The Wi-Fi key is used only when the network is both available and Wi-Fi; otherwise the
        // mobile-type key is used.
        useWifi = event.isAvailable && event.isWifi
        refreshNetworkKey()
    }

}
