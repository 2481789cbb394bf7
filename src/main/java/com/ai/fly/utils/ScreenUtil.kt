package com.ai.fly.utils

import android.content.Context

/**
 * dp to px with the density of [Context]'s display.
 */
object ScreenUtil {

    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = dp2px(context, dp)
}
