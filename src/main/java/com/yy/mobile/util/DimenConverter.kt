/*
 * Converts dp to whole pixels, rounding half up through the added 0.5.
 */
package com.yy.mobile.util

import android.content.Context

object DimenConverter {

    @JvmStatic
    fun dip2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
