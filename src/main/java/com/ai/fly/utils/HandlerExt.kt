/*
 * Shares one main-looper Handler, created lazily, for posting delayed work to the main thread.
 */
package com.ai.fly.utils

import android.os.Handler
import android.os.Looper

object HandlerExt{

    val handler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    fun postDelayed(runnable: Runnable, delay: Long) {
        handler.postDelayed(runnable, delay)
    }
}
