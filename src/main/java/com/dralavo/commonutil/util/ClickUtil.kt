package com.dralavo.commonutil.util

import android.os.SystemClock
import android.view.View

object ClickUtil {

    private const val MIN_INTERVAL_MS = 500L

    private var lastViewId = View.NO_ID
    private var lastClickTime = 0L

    /** True when [v] was already clicked less than 500 ms ago; such a click should be ignored. */
    @JvmStatic
    fun isFastClick(v: View): Boolean {
        val now = SystemClock.elapsedRealtime()
        val fast = v.id == lastViewId && now - lastClickTime < MIN_INTERVAL_MS
        lastViewId = v.id
        lastClickTime = now
        return fast
    }
}
