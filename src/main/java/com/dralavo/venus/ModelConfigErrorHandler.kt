/*
 * Handles a failed model-config update by logging it and reporting the time since the service's
 * startTime. It then restarts that timer so the next report measures from now, clears the updating
 * and synced flags, and returns false.
 */
package com.dralavo.venus

import android.os.SystemClock

import com.dralavo.log.Logger

class ModelConfigErrorHandler(private val service: VenusResourceServiceImpl) : (Throwable) -> Boolean {
    override fun invoke(it: Throwable): Boolean {
        Logger.error("VenusResourceServiceImpl", it, "updateVenusModelConfig error")
        VenusResourceUtils.reportUpdateConfigFail(
            SystemClock.elapsedRealtime() - service.startTime,
            "3.0.0",
            "p1:" + it.message
        )
        service.startTime = SystemClock.elapsedRealtime()
        service.updating.set(false)
        service.synced.set(false)
        return false
    }
}
