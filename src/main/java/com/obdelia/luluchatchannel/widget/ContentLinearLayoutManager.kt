/*
 * Linear layout manager whose smooth scroll collapses long jumps from deep in the list to a fixed
 * short duration. Its prefetch and layout passes catch exceptions and log them instead of letting
 * them propagate. Restoring saved state can be switched off through ignoreRestore. Scroll speed is
 * derived once per instance from the screen density in each constructor.
 */
package com.obdelia.luluchatchannel.widget

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.ceil

class ContentLinearLayoutManager: LinearLayoutManager {
    constructor(context: Context): super(context) {
        // Spreads 25 ms over one inch of travel; at 440 dpi this gives about 0.057 ms per pixel.
        millisPerPixel = 25f / context.resources.displayMetrics.densityDpi
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        millisPerPixel = 25f / context.resources.displayMetrics.densityDpi
    }

    /**
     * Threshold in ms above which a scroll counts as long.
     */
    private val scrollTimeThreshold = 200
    /**
     * Fixed duration in ms used in place of a long scroll's time.
     */
    private val farScrollTime = 10
    /**
     * The first visible position must be above this value for the shortcut to apply.
     */
    private val positionThreshold = 10
    /**
     * Has no initializer, so both constructors must assign it.
     */
    private var millisPerPixel: Float
    // When set, a saved layout state is not restored
    var ignoreRestore = false

    override fun collectAdjacentPrefetchPositions(
        dx: Int,
        dy: Int,
        state: RecyclerView.State?,
        layoutPrefetchRegistry: RecyclerView.LayoutManager.LayoutPrefetchRegistry?
    ) {
        try {
            super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry)
        } catch (e: Exception) {
            Log.w("LinearLayoutManager", "collectAdjacentPrefetchPositionsre")
        }
    }

    /**
     * An exception ends the layout pass with only a log entry instead of crashing the
     * RecyclerView.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: Exception) {
            Log.e("LinearLayoutManager", "onLayoutChildren",e)
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (!ignoreRestore) {
            super.onRestoreInstanceState(state)
        }
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val smoothScroller = object : LinearSmoothScroller(recyclerView.context) {
            // Long scrolls that start far down the list are shortened to a quick jump
            override fun calculateTimeForScrolling(dx: Int): Int {
                // For example, dx 5000 at 0.057 ms per pixel gives 285 ms, which is over 200. From
                // first position 15 the scroll then takes 10 ms, while from position 5 it keeps
                // 285 ms.
                val timeForScrolling = ceil(abs(dx).toDouble() * millisPerPixel).toInt()
                return if (timeForScrolling > scrollTimeThreshold && findFirstVisibleItemPosition() > positionThreshold) farScrollTime else timeForScrolling
            }
        }
        // The scroller works out direction and distance from the target position once scrolling
        // starts.
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }

    companion object {
    }
}
