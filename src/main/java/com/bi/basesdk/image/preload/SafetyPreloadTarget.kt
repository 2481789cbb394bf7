package com.bi.basesdk.image.preload

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Target of a preload: once the resource is ready it clears its own request on the main thread, so
 * the resource goes back to Glide's caches. Unlike Glide's PreloadTarget the clear never throws when
 * the request manager's host is gone by then.
 */
class SafetyPreloadTarget<Z> private constructor(
    private val requestManager: RequestManager,
    width: Int,
    height: Int
) : CustomTarget<Z>(width, height) {

    override fun onResourceReady(resource: Z & Any, transition: Transition<in Z>?) {
        mainHandler.post { clear() }
    }

    override fun onLoadCleared(placeholder: Drawable?) {
    }

    private fun clear() {
        try {
            requestManager.clear(this)
        } catch (e: Exception) {
            Log.w("SafetyPreloadTarget", "clear failed: $e")
        }
    }

    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())

        fun <Z> create(requestManager: RequestManager, width: Int, height: Int): SafetyPreloadTarget<Z> =
            SafetyPreloadTarget(requestManager, width, height)
    }
}
