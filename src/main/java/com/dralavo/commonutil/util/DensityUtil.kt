package com.dralavo.commonutil.util

import com.dralavo.commonutil.system.RuntimeContext

/**
 * dp to px with the app's display density, and the screen size in px.
 */
object DensityUtil {

    private fun density(): Float = RuntimeContext.getContext().resources.displayMetrics.density

    /** Rounded to the nearest px. */
    @JvmStatic
    fun dip2px(dp: Float): Int = (dp * density() + 0.5f).toInt()

    @JvmStatic
    fun dp2px(dp: Float): Int = dip2px(dp)

    @JvmStatic
    fun dp2px(dp: Int): Int = dip2px(dp.toFloat())

    @JvmStatic
    fun dpToPx(dp: Float): Int = dip2px(dp)

    @JvmStatic
    fun dipToPx(dp: Float): Int = dip2px(dp)

    @JvmStatic
    fun dipToPxFloat(dp: Float): Float = dp * density()

    @JvmStatic
    fun getScreenWidth(): Int = RuntimeContext.getContext().resources.displayMetrics.widthPixels

    @JvmStatic
    fun screenWidth(): Int = getScreenWidth()

    @JvmStatic
    fun screenHeight(): Int = RuntimeContext.getContext().resources.displayMetrics.heightPixels
}
