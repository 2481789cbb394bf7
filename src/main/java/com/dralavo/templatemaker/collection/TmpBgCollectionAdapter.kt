/*
 * Binds collected moments into a grid of cover images. Each bound item first gets a fixed cover
 * size, then the item's cover URL is loaded into that cover view.
 */
package com.dralavo.templatemaker.collection

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.utils.ImageLoadOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavo.commonutil.util.DensityUtil
import com.dralavo.imageloader.ImageLoader
import com.dralavo.templatemaker.R

class TmpBgCollectionAdapter(private val context: Context?) :
    BaseQuickAdapter<MomentWrap, BaseViewHolder>(R.layout.tmp_bg_collection_list_item) {

    /**
     * Built once and its size copied to every item; it assumes two columns with 2dp in total taken off the
     * screen width.
     */
    private val layoutParam by lazy {
        // Example: a width of 1080 px with 2 dp equal to 6 px gives (1080 - 6) / 2 = 537 px, and a
        // height of 537 * 1.43 = 767.91, truncated to 767 px.
        val w = (DensityUtil.getScreenWidth() - DensityUtil.dp2px(2.0f)) / 2
        RecyclerView.LayoutParams(
            w,
            (w * 1.43).toInt()
        )
    }

    override fun convert(helper: BaseViewHolder, item: MomentWrap?) {
        helper.getView<View>(R.id.coverIv)?.let { v ->
            v.layoutParams?.let { lp ->
                lp.width = layoutParam.width
                lp.height = layoutParam.height
                v.layoutParams = lp
            }
        }
        // A null item or a missing video gives a null URL, which is passed to the loader
        // unchanged.
        ImageLoader.with(context)
            .load(helper.getView(R.id.coverIv), item?.tVideo?.sCoverUrl, ImageLoadOptions.defaultOptions())
    }

}
