/*
 * Converts dp to pixels rounded to nearest: 1.3 dp at density 2 gives 3.
 */
package com.yy.mobile.ui.utils

import android.content.Context

object DimensUtils {

    @JvmStatic
    fun dip2pixel(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
