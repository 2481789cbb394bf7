package com.yy.bi.videoeditor.utils

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Tells when the soft keyboard opens or closes over rootView's window, from the part of the window
 * left visible.
 */
class SoftKeyboardObserver(private val rootView: View) : ViewTreeObserver.OnGlobalLayoutListener {

    interface SoftKeyboardListener {
        fun onSoftKeyboardOpened(keyboardHeightInPx: Int)

        fun onSoftKeyboardClosed()
    }

    private val listeners = ArrayList<SoftKeyboardListener>()
    private val visible = Rect()
    private var keyboardOpen = false

    init {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    fun addListener(listener: SoftKeyboardListener) {
        if (listeners.isEmpty()) {
            rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
        }
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    /**
     * Stops observing once the last listener is gone.
     */
    fun removeListener(listener: SoftKeyboardListener) {
        listeners.remove(listener)
        if (listeners.isEmpty()) {
            rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }

    override fun onGlobalLayout() {
        rootView.getWindowVisibleDisplayFrame(visible)
        val screenHeight = rootView.rootView.height
        val covered = screenHeight - visible.bottom
        // Less than a quarter of the screen covered is taken for system bars, not a keyboard.
        val open = covered > screenHeight / 4
        if (open == keyboardOpen) return
        keyboardOpen = open
        for (listener in ArrayList(listeners)) {
            if (open) listener.onSoftKeyboardOpened(covered) else listener.onSoftKeyboardClosed()
        }
    }
}
