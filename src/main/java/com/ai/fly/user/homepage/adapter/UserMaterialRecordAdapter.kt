/*
 * Binds each material record to a grid cell, setting the cover image's height before loading the
 * record's picture into it.
 */
package com.ai.fly.user.homepage.adapter

import android.widget.ImageView
import com.ai.fly.base.wup.VF.MaterRecordWrap
import com.ai.fly.user.R
import com.ai.fly.utils.ImageLoadOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavo.commonutil.util.DensityUtil
import com.dralavo.imageloader.ImageLoader

/**
 * 用户作品
 */
class UserMaterialRecordAdapter : BaseQuickAdapter<MaterRecordWrap, BaseViewHolder>(R.layout.user_material_record_grid_item) {

    /**
     * Computed once per adapter as a third of the screen width less a 4dp gap, scaled by 168/119.
     * For example, a width of 1080 and a 12 px gap give (1080-12)/3 = 356, then 356*168/119 ≈ 502.
     */
    private val coverHeight = (DensityUtil.screenWidth() - DensityUtil.dip2px(4f)) / 3 * 168 / 119

    override fun convert(helper: BaseViewHolder, item: MaterRecordWrap?) {
        val coverIv = helper.getView<ImageView>(R.id.video_cover_iv)

        val lp = coverIv?.layoutParams
        // The cell gets this fixed height before the load, so every row keeps one size whatever
        // the picture is.
        lp?.height = coverHeight

        ImageLoader.with(mContext).load(coverIv, item?.sMatPic, ImageLoadOptions.defaultOptions())
    }

}
