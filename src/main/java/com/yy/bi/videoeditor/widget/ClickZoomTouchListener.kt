package com.yy.bi.videoeditor.widget

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Shrinks a view to pressedScale while it is pressed; the touch goes on to the view's click handling.
 */
class ClickZoomTouchListener(private val pressedScale: Float) : View.OnTouchListener {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> v.animate().scaleX(pressedScale).scaleY(pressedScale).setDuration(DURATION_MS).start()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.animate().scaleX(1f).scaleY(1f).setDuration(DURATION_MS).start()
        }
        return false
    }

    private companion object {
        const val DURATION_MS = 100L
    }
}
