package lib.ads.support

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.dralavo.overseaads.R

/**
 * The small "Ad" badge the views put over an ad once it has been seen, in its top left corner.
 */
object TipViewFactory {

    fun create(context: Context): View {
        val padding = DimensionUtil.dp(3f)
        return TextView(context).apply {
            setText(R.string.ad_tip_text)
            textSize = 9f
            setTextColor(Color.WHITE)
            setBackgroundColor(0x66000000)
            setPadding(padding, 0, padding, 0)
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP or Gravity.START
            )
        }
    }

    fun createTipView(context: Context): View = create(context)
}
