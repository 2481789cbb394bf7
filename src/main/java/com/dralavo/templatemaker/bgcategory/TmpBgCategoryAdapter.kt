package com.dralavo.templatemaker.bgcategory

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavo.imageloader.ImageLoader
import com.dralavo.templatemaker.R
import com.dralavo.templatemaker.bean.TmpBgVideo

/** The backgrounds of a category: cover, name and a button to make a video on it. */
class TmpBgCategoryAdapter(private val context: Context?) :
    BaseQuickAdapter<TmpBgVideo, BaseViewHolder>(R.layout.tmp_bg_category_item) {

    override fun convert(helper: BaseViewHolder, item: TmpBgVideo?) {
        helper.setText(R.id.nameTv, item?.name ?: "")
        helper.addOnClickListener(R.id.coverIv, R.id.makeTv)
        ImageLoader.with(context).load(helper.getView(R.id.coverIv), item?.cover)
    }
}
