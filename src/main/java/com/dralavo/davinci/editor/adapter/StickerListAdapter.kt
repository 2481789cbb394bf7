/*
 * Binds sticker grid rows. Type 0 rows get a download, loading or ready overlay from
 * DeBitmapLoader, a lock icon, a title and a Glide thumbnail. Type 1 rows use their local layout
 * with no binding.
 */
package com.dralavo.davinci.editor.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.module.bean.LockType
import com.dralavo.davinci.editor.module.bean.StickerItem
import com.dralavo.davinci.util.DeBitmapLoader

class StickerListAdapter(
    private val fragment: Fragment
) : BaseMultiItemQuickAdapter<StickerItem, BaseViewHolder>(null) {

    init {
        addItemType(0, R.layout.de_item_sticker)
        addItemType(1, R.layout.de_item_sticker_local)
    }

    override fun convert(helper: BaseViewHolder, item: StickerItem?) {
        item ?: return
        // Any type other than 0 skips binding entirely, so its layout shows as inflated.
        if (item.type == 0) {
            // One URL serves as both the thumbnail source and the download cache key, so ready
            // means that URL is cached.
            val loadComplete = DeBitmapLoader.isCached(item.url)
            if (loadComplete) {
                helper.setVisible(R.id.downloadIv, false)
                helper.setVisible(R.id.loadingMask, false)
                helper.setVisible(R.id.loadingPb, false)
            } else if (DeBitmapLoader.isLoading(item.url)) {
                helper.setVisible(R.id.downloadIv, false)
                helper.setVisible(R.id.loadingMask, true)
                helper.setVisible(R.id.loadingPb, true)
            } else {
                helper.setVisible(R.id.downloadIv, true)
                helper.setVisible(R.id.loadingMask, false)
                helper.setVisible(R.id.loadingPb, false)
            }
            // The lock icon shows only when biRequired equals the ad lock value.
            helper.setVisible(R.id.lockIv, item.biRequired == LockType.AD_LOCK.biRequired)
            val tv = helper.getView<TextView>(R.id.stickerTv)
            tv.text = item.title
            Glide.with(fragment)
                .load(item.url)
                .placeholder(R.drawable.de_bg_item)
                .into(helper.getView<ImageView>(R.id.stickerIv))
        }
    }

}
