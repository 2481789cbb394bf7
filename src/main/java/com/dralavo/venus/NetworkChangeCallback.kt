/*
 * Tracks the active connection type in the service's wifi and mobile flags and triggers a preload
 * when the network switches to WiFi or mobile. onAvailable checks the active network rather than
 * the one passed in. It preloads only on a change of type and only while the service is not
 * destroyed. onLost clears both flags only when no connection remains.
 */
package com.dralavo.venus

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network

import androidx.annotation.RequiresApi

import com.dralavo.log.Logger

@RequiresApi(android.os.Build.VERSION_CODES.N)
class NetworkChangeCallback(private val service: VenusResourceServiceImpl) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        Logger.info("NetWorkMonitor", "onAvailable")
        val conn =
            service.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = conn.activeNetworkInfo
        if (info != null && info.isConnected) {
            if (info.type == ConnectivityManager.TYPE_WIFI) {
                // A repeated WiFi callback while already on WiFi does nothing, while a switch from
                // mobile or from no connection preloads once. Other network types leave both flags
                // unchanged.
                if (!service.wifi && !service.destroyed) {
                    service.preloadOnNetworkChange("VenusResourceServiceImpl networkCallback WiFi")
                }
                service.wifi = true
                service.mobile = false
            } else if (info.type == ConnectivityManager.TYPE_MOBILE) {
                if (!service.mobile && !service.destroyed) {
                    service.preloadOnNetworkChange("VenusResourceServiceImpl networkCallback Mobile")
                }
                service.mobile = true
                service.wifi = false
            }
        }
    }

    override fun onLosing(network: Network, maxMsToLive: Int) {
        super.onLosing(network, maxMsToLive)
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        val conn =
            service.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = conn.activeNetworkInfo
        // Losing one network while another is still connected keeps the flags as they are.
        if (info == null || !info.isConnected) {
            service.wifi = false
            service.mobile = false
        }
    }
}
