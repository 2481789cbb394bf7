package com.ai.fly.view

import android.app.Dialog

/**
 * A helper that owns a [Dialog]; showing, hiding and the showing state go to that dialog unless the
 * helper does more.
 */
interface BiDialog {

    fun getDialog(): Dialog

    fun show() {
        getDialog().show()
    }

    fun isShowing(): Boolean = getDialog().isShowing

    fun dismissDialog() {
        getDialog().dismiss()
    }
}
