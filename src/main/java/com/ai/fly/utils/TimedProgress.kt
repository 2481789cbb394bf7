/*
 * Gives a time-driven percentage that never falls, capped by slotCount and baseProgress.
 * getProgress reports 0 while startTime is 0, and release resets the state.
 */
package com.ai.fly.utils

import android.os.SystemClock

class TimedProgress(private val slotCount: Int = 85) : ProgressProvider {

    private var baseProgress = 0.0
    private var reportedProgress = 0.0
    private var startTime = 0L
    private var endTime = Long.MAX_VALUE

    override fun getSlotCount(): Int {
        return slotCount
    }

    override fun getProgress(): Double {
        if (startTime == 0L) return 0.0

        // currentThreadTimeMillis counts the calling thread's running time, not wall-clock time.
        val now = SystemClock.currentThreadTimeMillis()
        val timeRatio = (now - startTime) * 1.0 / (endTime - startTime)
        var tempProgress = 100.0 * timeRatio
        if (baseProgress != 100.0) {
            // Unless baseProgress is 100, progress stops one slot short of the end: 85 slots cap
            // it near 98.82.
            tempProgress = tempProgress.coerceAtMost(100 - 100.0 / slotCount)
        }
        // Never more than 20 points past baseProgress, e.g. a base of 50 and a time share of 90
        // give 70.
        tempProgress = tempProgress.coerceAtMost(baseProgress + 20).coerceAtMost(100.0)

        //获取的进度取当前进度中的最大值
        if (reportedProgress < tempProgress) {
            reportedProgress = tempProgress
        }
        return reportedProgress
    }

    override fun release() {
        baseProgress = 0.0
        reportedProgress = 0.0
        startTime = 0L
    }

}
