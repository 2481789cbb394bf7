/*
 * A StandardVodView whose only change is to inflate pay_vod_layout as its layout.
 */
package com.ai.fly.pay.inapp.banner

import android.content.Context
import android.util.AttributeSet
import com.ai.fly.pay.R
import com.dralavo.vod.ui.StandardVodView

class BannerVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : StandardVodView(context, attrs, defStyleAttr) {

    override fun getLayoutId(): Int {
        return R.layout.pay_vod_layout
    }
}
