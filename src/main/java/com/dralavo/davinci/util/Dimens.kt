package com.dralavo.davinci.util

import android.content.Context

/** dp in pixels on context's screen. */
fun dpToPx(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density
