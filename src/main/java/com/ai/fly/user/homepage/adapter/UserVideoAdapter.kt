/*
 * Binds each moment to a grid cell: it gives the cover a fixed height, then loads the cover of the
 * moment's video.
 */
package com.ai.fly.user.homepage.adapter

import android.widget.ImageView
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.user.R
import com.ai.fly.utils.ImageLoadOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavo.commonutil.util.DensityUtil
import com.dralavo.imageloader.ImageLoader

/**
 * 用户视频
 */
class UserVideoAdapter(from: String) : BaseQuickAdapter<MomentWrap, BaseViewHolder>(R.layout.user_video_grid_item) {

    /**
     * The same 168:119 formula as the material grid, based on a third of the screen width less
     * 4dp. A 1080 width gives about 502.
     */
    private val coverHeight = (DensityUtil.screenWidth() - DensityUtil.dip2px(4f)) / 3 * 168 / 119

    override fun convert(helper: BaseViewHolder, item: MomentWrap?) {
        val coverIv = helper.getView<ImageView>(R.id.video_cover_iv)

        val lp = coverIv?.layoutParams
        lp?.height = coverHeight

        // A null item or video passes a null address to the loader.
        ImageLoader.with(mContext).load(coverIv, item?.tVideo?.sCoverUrl, ImageLoadOptions.defaultOptions())
    }

    companion object {

    }

}
