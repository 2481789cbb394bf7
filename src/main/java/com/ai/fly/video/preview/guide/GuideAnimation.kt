package com.ai.fly.video.preview.guide

import android.graphics.drawable.Drawable
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import statistics.StatisticsManager

/**
 * The guide over the moment preview's pager that shows a first-time viewer to swipe up for the next
 * moment: a [PreviewGuideView] over the pager, taken down by the first touch or by [hide];
 * [operateGuideStatistics] names the event reported when the viewer touches it.
 */
class GuideAnimation(activity: FragmentActivity?, pager: ViewPager2?, private val operateGuideStatistics: String?) {

    /** Told when the guide's animation has been loaded. */
    interface DrawableCallback {
        fun onLoaded(drawable: Drawable)
    }

    private var guideView: PreviewGuideView? = null

    init {
        val parent = pager?.parent as? ViewGroup
        if (activity != null && parent != null) {
            guideView = PreviewGuideView(activity).also { view ->
                view.onTouchDown = {
                    operateGuideStatistics?.let { StatisticsManager.getInstance().onEvent(it, "content", HashMap<String, String>()) }
                    hide()
                }
                parent.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        }
    }

    fun hide() {
        guideView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        guideView = null
    }
}
