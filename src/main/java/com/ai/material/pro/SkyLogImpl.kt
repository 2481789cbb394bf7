package com.ai.material.pro

import app.log2.LogFacade
import com.yy.skymedia.SkyLog

/** Passes the renderer's log lines to the app log at their level (Android's 2..6). */
class SkyLogImpl : SkyLog.OnLogCallback {
    override fun onLog(level: Int, message: String) {
        when {
            level >= 6 -> LogFacade.error(TAG, message)
            level == 5 -> LogFacade.warn(TAG, message)
            level == 4 -> LogFacade.info(TAG, message)
            else -> LogFacade.debugDefault(TAG, message)
        }
    }

    companion object {
        private const val TAG = "SkyMedia"
    }
}
