package com.ai.fly.biz.material.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.ai.fly.video.ValueMatcher
import com.dralavo.vod.performer.PerformerHelper
import com.dralavo.vod.ui.StandardVodView

/**
 * The template preview's video view. A tap on the error image first lets [callBack] switch to
 * another source of the preview (it gets the failed url); when it does not, the player retries.
 */
class MaterialPreviewPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : StandardVodView(context, attrs, defStyleAttr) {

    private var callBack: ValueMatcher? = null

    internal fun setVideoPlayerViewCallBack(callBack: ValueMatcher?) {
        this.callBack = callBack
    }

    override fun onClick(v: View) {
        val url = (viewAction as? PerformerHelper)?.url
        if (v == errorImageView && url != null && callBack?.matches(url, 0, 0) == true) {
            return
        }
        super.onClick(v)
    }
}
