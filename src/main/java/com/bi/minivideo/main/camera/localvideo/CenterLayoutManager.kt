/*
 * Makes smooth scrolls in a linear RecyclerView stop with the target item centred in the list
 * instead of just visible. smoothScrollToPosition creates a CenterSmoothScroller, gives it the
 * target position and starts it. The scroller's overridden distance and speed calculations do the
 * rest.
 */
package com.bi.minivideo.main.camera.localvideo

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class CenterLayoutManager : LinearLayoutManager {
    constructor(context: Context, orientation: Int, reverseLayout: Boolean) : super(
        context, orientation, reverseLayout
    )

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes)

    class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        override fun calculateDtToFit(
            viewStart: Int,
            viewEnd: Int,
            boxStart: Int,
            boxEnd: Int,
            snapPreference: Int
        ): Int {
            // Returns the box centre minus the view centre, using integer halves, and ignores
            // snapPreference. For example, with box 0..1000 and view 100..300 this gives 500 - 100
            // + 0 - 100 = 300, which moves the view to 400..600.
            return (boxEnd - boxStart) / 2 - (viewEnd - viewStart) / 2 + boxStart - viewStart
        }

        //指定滚动到目标位置的滚动速度，代表滚动1英寸的时间
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
            // At 400 dpi this gives 0.25 ms per pixel. With no metrics it falls back to 25, giving
            // 4 ms per pixel.
            return 100f / (displayMetrics?.densityDpi ?: 25)
        }
    }

    override fun smoothScrollToPosition(
        recyclerView: RecyclerView?,
        state: RecyclerView.State?,
        position: Int
    ) {
        // recyclerView!! throws if the caller passes null, and state is not used.
        val centerSmoothScroller =
            CenterSmoothScroller(recyclerView!!.context)
        centerSmoothScroller.targetPosition = position
        startSmoothScroll(centerSmoothScroller)
    }
}
