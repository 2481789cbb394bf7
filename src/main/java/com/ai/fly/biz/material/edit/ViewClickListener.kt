package com.ai.fly.biz.material.edit

import android.os.SystemClock
import android.view.View

/**
 * A click listener that drops clicks coming within [MIN_INTERVAL_MS] of the one before, so a double
 * tap opens a screen once.
 */
abstract class ViewClickListener : View.OnClickListener {

    private var lastClickTime = 0L

    override fun onClick(v: View?) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < MIN_INTERVAL_MS) return
        lastClickTime = now
        onViewClick(v)
    }

    abstract fun onViewClick(view: View?)

    companion object {
        private const val MIN_INTERVAL_MS = 500L
    }
}
