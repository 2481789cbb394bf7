package com.dralavo.commonutil.util

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

/**
 * Tells when the soft keyboard of [activity] opens or closes. The keyboard counts as open while
 * the window's visible frame is more than a quarter shorter than the screen. Attach it with
 * [KeyboardUtil.addKeyboardVisibilityListener].
 */
abstract class KeyboardVisibilityListener(private val activity: Activity) : ViewTreeObserver.OnGlobalLayoutListener {

    private var visible = false

    override fun onGlobalLayout() {
        val root = activity.window.decorView.rootView
        val frame = Rect()
        root.getWindowVisibleDisplayFrame(frame)
        val nowVisible = root.height - frame.height() > root.height / 4
        if (nowVisible != visible) {
            visible = nowVisible
            onVisibilityChanged(nowVisible)
        }
    }

    abstract fun onVisibilityChanged(isKeyboardVisible: Boolean)
}
