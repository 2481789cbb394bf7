package com.bi.musicstore.music.ui.widget

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.ProgressBar

/** A spinner over the screen while the store loads something. */
class MSLoadingDialog(context: Context) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(ProgressBar(context))
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }
}
