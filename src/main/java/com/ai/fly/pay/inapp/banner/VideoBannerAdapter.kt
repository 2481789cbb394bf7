/*
 * Binds each banner page to a Video. When a page's item view is a BannerVideoView, it adds a cover
 * image that fills the page, is centre-cropped, and loads the video's cover URL through
 * ImageLoader.
 */
package com.ai.fly.pay.inapp.banner

import android.widget.ImageView
import android.widget.RelativeLayout
import android.content.Context
import com.ai.fly.pay.R
import com.dralavo.imageloader.ImageLoader
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class VideoBannerAdapter(val context: Context?) : BaseBannerAdapter<Video>() {

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.pay_banner_layout
    }

    override fun bindData(
        holder: BaseViewHolder<Video>?,
        data: Video?,
        position: Int,
        pageSize: Int
    ) {
        val videoView = holder?.itemView
        if (videoView is BannerVideoView) {
            videoView.addCoverView(createCoverView(data?.cover))
        }
    }

    private fun createCoverView(url: String?): ImageView {
        val imageView = ImageView(context)
        // -1 is MATCH_PARENT for both width and height, and rule 13 is CENTER_IN_PARENT.
        val layoutParams = RelativeLayout.LayoutParams(-1, -1)
        layoutParams.addRule(13)
        imageView.layoutParams = layoutParams
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // With a null URL, the image view is still added but nothing is loaded into it.
        if (url != null) {
            ImageLoader.with(context).load(imageView, url, R.color.black)
        }
        return imageView
    }
}
