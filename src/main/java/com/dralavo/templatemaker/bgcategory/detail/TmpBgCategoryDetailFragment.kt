/*
 * Shows one background of the detail pager, reading its TmpBgVideo from the arguments only when
 * lazily loaded. It sets the name, then lays a center-cropped ImageView over the video view as its
 * cover and loads the cover image into it.
 */
package com.dralavo.templatemaker.bgcategory.detail

import android.os.Bundle
import android.widget.ImageView
import com.dralavo.imageloader.ImageLoader
import com.dralavo.templatemaker.R
import com.dralavo.templatemaker.bean.IVideoData
import com.dralavo.templatemaker.bean.TmpBgVideo
import kotlinx.android.synthetic.main.fragment_tmp_bg_category_detail.*

/** One page of the detail pager: a background's video view with its cover, and its name. */
class TmpBgCategoryDetailFragment : BaseSupportFragment() {

    companion object {
        @JvmStatic
        fun newInstance(categoryId: String, item: IVideoData): TmpBgCategoryDetailFragment {
            return TmpBgCategoryDetailFragment().apply {
                arguments = Bundle().also {
                    it.putString("category_id", categoryId)
                    // Only TmpBgVideo items are stored. For any other IVideoData, onLazyLoad
                    // returns early and the page stays empty.
                    if (item is TmpBgVideo) it.putParcelable("tmp_bg_video", item)
                }
            }
        }
    }

    override fun getRootLayoutId() = R.layout.fragment_tmp_bg_category_detail

    override fun onLazyLoad(savedInstanceState: Bundle?) {
        val video = arguments?.getParcelable<TmpBgVideo>("tmp_bg_video") ?: return
        nameTv.text = video.name
        // A new cover view is added on each lazy load.
        val cover = ImageView(context).also { it.scaleType = ImageView.ScaleType.CENTER_CROP }
        videoView.addCoverView(cover)
        ImageLoader.with(this).load(cover, video.cover)
    }
}
