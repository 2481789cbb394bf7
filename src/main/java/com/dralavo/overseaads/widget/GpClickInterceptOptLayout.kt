/*
 * A LinearLayout that, after childClickDisable(true), takes every touch event from its children so
 * they get no clicks; by default children receive touches as usual.
 */
package com.dralavo.overseaads.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

class GpClickInterceptOptLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):LinearLayout(context, attrs, defStyleAttr) {

    private var childClickIntercepted = false


    fun childClickDisable(intercepted: Boolean) {
        childClickIntercepted = intercepted
    }

    /**
     * Returning true sends the gesture to this layout's own onTouchEvent.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return childClickIntercepted


    }
}
