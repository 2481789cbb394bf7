/*
 * Rounds to the nearest pixel: 10 dp at density 2.75 gives 28.
 */
package tv.athena.util.common

import com.dralavo.commonutil.system.RuntimeContext

object SizeUtils {

    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * RuntimeContext.getContext().resources.displayMetrics.density + 0.5f).toInt()
}
