/*
 * Video template player that swaps in its own layout and routes clicks to viewAction: the start
 * button and the video area both report a start click, and the error image reports an error click.
 */
package com.dralavo.templatemaker.bgcategory.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.dralavo.templatemaker.R
import com.dralavo.vod.ui.StandardVodView

/**
 * 视频模版播放view
 */
class TmpBgVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : StandardVodView(context, attrs, defStyle) {

    override fun getLayoutId(): Int =
        R.layout.tmp_bg_video_layout

    override fun onClick(v: View?) {
        // Clicks from any other view fall through with nothing done, since super is not called.
        when (v) {
            startView -> {
                viewAction?.onStartClick(startView)
            }
            errorImageView -> {
                viewAction?.onErrorClick(errorImageView)
            }
            textureParent -> {
                // The start click passes startView, not the tapped area.
                viewAction?.onStartClick(startView)
            }
        }
    }

    override fun onVideoPause() {
        super.onVideoPause()
        // Runs after the base pause handling, showing the start button again on every pause.
        startView?.visibility = View.VISIBLE
    }
}
