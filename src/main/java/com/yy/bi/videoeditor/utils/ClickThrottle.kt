package com.yy.bi.videoeditor.utils

import android.os.SystemClock
import com.ycloud.api.config.MediaRecorderConfig

/**
 * Drops repeated taps: one tap time is shared by all of the editor's buttons.
 */
object ClickThrottle {

    private var lastClickTime = 0L

    private var lastId = 0L

    /**
     * True when this tap comes within intervalMs of the last one that got through; the tap is then
     * to be ignored and does not count as the last tap.
     */
    @JvmStatic
    @Synchronized
    fun isFastClick(intervalMs: Long): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < intervalMs) {
            return true
        }
        lastClickTime = now
        return false
    }

    @JvmStatic
    fun isDebounced(intervalMs: Long): Boolean = isFastClick(intervalMs)

    /**
     * An id never handed out before in this process, from the current time.
     */
    @JvmStatic
    @Synchronized
    fun nextId(): Long {
        lastId = maxOf(System.currentTimeMillis(), lastId + 1)
        return lastId
    }

    /**
     * The recorder's settings for a take: the ones the app handed the recorder configuration at start
     * (null before).
     */
    @JvmStatic
    fun getRecordParameter(): String? = MediaRecorderConfig.getInstance().getRecorderSettings()
}
