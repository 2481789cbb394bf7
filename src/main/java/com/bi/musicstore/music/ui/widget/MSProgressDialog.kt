package com.bi.musicstore.music.ui.widget

import android.app.ProgressDialog
import android.content.Context

/** A message with a bar from 0 to 100 while the store downloads or cuts a music. */
@Suppress("DEPRECATION")
class MSProgressDialog(context: Context) : ProgressDialog(context) {
    init {
        setProgressStyle(STYLE_HORIZONTAL)
        isIndeterminate = false
        max = 100
    }
}
