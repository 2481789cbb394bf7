package com.ai.fly.video.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar

/** The spinner a moment's page shows while its video buffers. */
class BufferLoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ProgressBar(context, attrs) {

    fun startAnim() {
        visibility = View.VISIBLE
    }

    fun endAnim() {
        visibility = View.GONE
    }
}
