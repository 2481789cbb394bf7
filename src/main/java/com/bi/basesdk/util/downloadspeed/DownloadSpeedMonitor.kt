/*
 * Reports a download speed read from a SpeedCounter. When no positive reading exists it falls back
 * to the per-network value in NetWorkLevelCache, and it stores each positive reading there. The
 * counter is reset when a NetWorkEvent reports an error or a disconnect.
 */
package com.bi.basesdk.util.downloadspeed

import com.bi.basesdk.netmonitor.NetWorkEvent
import com.bi.basesdk.util.NetWorkLevelCache
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly

object DownloadSpeedMonitor {
    private var speedCounter: SpeedCounter = SpeedCounter(1000 * 3)


    init {
        SpeedCounter(1000)
        Sly.subscribe(this)
    }

    fun getDownloadSpeed(): Long {
        // Falls back to the cached speed of the current network when no live speed is measured
        return (speedCounter.getSpeed(0.5f)).let {
            if (it <= 0) {
                NetWorkLevelCache.getVideoSpeedCache()
            } else {
                // Each positive reading overwrites the cached value stored under the current
                // network key.
                NetWorkLevelCache.putVideoSpeedCache(it)
                it
            }
        }

    }

    @MessageBinding
    fun onNetworkChanged(event: NetWorkEvent) {
        if (event.isToError || event.isToDisConnect) {
            speedCounter.reset()
        }
    }
}
