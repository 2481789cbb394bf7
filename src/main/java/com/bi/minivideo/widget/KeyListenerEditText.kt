/*
 * An EditText that catches the Back key before the input method sees it. It tells the registered
 * listener on key-down, and it consumes both down and up, so Back never reaches the keyboard or
 * the default handling.
 */
package com.bi.minivideo.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

class KeyListenerEditText : AppCompatEditText {

    private var mListener: OnKeyPressedListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, set: AttributeSet?) : super(context, set)
    constructor(context: Context, set: AttributeSet?, defStyleAttr: Int) : super(context, set, defStyleAttr)

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (mListener != null && event.action == KeyEvent.ACTION_DOWN) {
                    mListener!!.onKeyPressed(this)
                }
                // Returns true for Back even when no listener is set. Every other key returns
                // false and is dispatched as usual.
                return true
            }
        }
        return false
    }

    fun setKeyPressedListener(listener: OnKeyPressedListener) {
        mListener = listener
    }

}
