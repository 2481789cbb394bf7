/*
 * Converts dp sizes to pixels and reads the screen width through DensityUtil, for laying out ad
 * views.
 */
package lib.ads.support

import android.view.ViewGroup
import com.dralavo.commonutil.util.DensityUtil

/**
 * Sizes for laying out ad views, in pixels.
 */
object DimensionUtil {

    fun dp(dp: Float): Int = DensityUtil.dp2px(dp)

    fun dp2px(dp: Float): Int = DensityUtil.dp2px(dp)

    fun dpToPx(dp: Float): Int = DensityUtil.dp2px(dp)

    /**
     * getScreenWidth and screenWidth give the same value.
     */
    fun getScreenWidth(): Int = DensityUtil.getScreenWidth()

    fun screenWidth(): Int = DensityUtil.getScreenWidth()

    fun matchParent(): Int = ViewGroup.LayoutParams.MATCH_PARENT
}
