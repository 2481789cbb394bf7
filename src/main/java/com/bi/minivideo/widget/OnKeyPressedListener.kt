package com.bi.minivideo.widget

/** Told when a key the edit text keeps from the input method (back) is pressed in it. */
interface OnKeyPressedListener {
    fun onKeyPressed(view: KeyListenerEditText)
}
