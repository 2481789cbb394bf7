/*
 * A RelativeLayout that reports the start of each touch gesture through onTouchDown.
 */
package com.ai.fly.video.preview.guide

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

class PreviewGuideView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {

    var onTouchDown: (() -> Unit)? = null

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            onTouchDown?.invoke()
        }
        // The event is still passed on unchanged, so children and this layout handle it as usual.
        return super.dispatchTouchEvent(ev)
    }
}
