/*
 * Reads the display metrics of the context's resources: dp to pixels without rounding, and the
 * screen's width and height in pixels.
 */
package com.yy.mobile.util

import android.content.Context

object ResolutionUtils {

    @JvmStatic
    fun convertDpToPixel(dp: Float, context: Context): Float = dp * context.resources.displayMetrics.density

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
