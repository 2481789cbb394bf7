/*
 * Gives the screen width and height in pixels, read on each call from RuntimeContext's display
 * metrics.
 */
package tv.athena.util.common

import com.dralavo.commonutil.system.RuntimeContext

object ScreenUtils {

    @JvmStatic
    fun getScreenWidth(): Int = RuntimeContext.getContext().resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = RuntimeContext.getContext().resources.displayMetrics.heightPixels
}
