/*
 * Binds each effect category to a row that shows its name and icon. Icons load through Glide with
 * a random placeholder color. A missing or empty icon sets a null bitmap, so a reused row does not
 * keep the previous category's picture.
 */
package com.ai.material.pro.ui.panel

import android.widget.ImageView

import com.ai.material.pro.bean.EffectCategory
import com.ai.material.pro.util.PlaceholderColorUtil
import com.ai.material.proeditor.R
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ProEffectCategoryAdapter : BaseQuickAdapter<EffectCategory, BaseViewHolder>(R.layout.material_pro_item_effect_category) {
    private fun setIcon(holder: BaseViewHolder, effectCategory: EffectCategory?) {
        holder.getView<ImageView>(R.id.cateIv).apply {
            val iconRes = effectCategory?.icon
            if (!iconRes.isNullOrEmpty()) {
                Glide.with(this)
                    .load(iconRes)
                    .placeholder(PlaceholderColorUtil.getColorResByRandom())
                    .into(this)
            } else {
                setImageBitmap(null)
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: EffectCategory?) {
        helper.setText(R.id.cateNameTv, item?.name)
        setIcon(helper, item)
    }


}
