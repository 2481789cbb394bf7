/*
 * Binds background grid rows whose layout is chosen by item type. Types 1 and 2 show their layouts
 * with no binding, and type 3 only loads its local image. Type 0 rows show a download, loading or
 * ready state derived from DeBitmapLoader, plus a lock icon, a title, a cover and a selection
 * marker. setSelectedItem sets which row is marked.
 */
package com.dralavo.davinci.editor.adapter

import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.module.bean.BgItem
import com.dralavo.davinci.editor.module.bean.LockType
import com.dralavo.davinci.util.DeBitmapLoader

class BgListAdapter(
    private val fragment: Fragment
) : BaseMultiItemQuickAdapter<BgItem, BaseViewHolder>(null) {
    /**
     * Matched against rows by id. While this is null, the selection view's visibility is never
     * set.
     */
    private var selectedItem: BgItem? = null

    init {
        addItemType(0, R.layout.de_item_bg)
        addItemType(1, R.layout.de_item_bg_clear)
        addItemType(2, R.layout.de_item_bg_local)
        addItemType(3, R.layout.de_item_bg_local_image)
    }

    override fun convert(helper: BaseViewHolder, item: BgItem?) {
        item ?: return
        when (item.type) {
            3 -> {
                Glide.with(fragment)
                    .load(item.localUrl)
                    .placeholder(R.drawable.de_bg_item)
                    .into(helper.getView<ImageView>(R.id.bgIv))
            }
            0 -> {
                // Only network URLs are checked. A mask that is not a network URL becomes null and
                // counts as absent.
                val bgUrl = item.bgUrl?.takeIf { URLUtil.isNetworkUrl(it) }
                val maskUrl = item.maskUrl?.takeIf { URLUtil.isNetworkUrl(it) }
                // Ready needs the background cached and, if a mask exists, the mask cached too.
                // For example, a cached background with an uncached mask is not ready.
                val loadComplete = DeBitmapLoader.isCached(bgUrl) &&
                        (maskUrl == null || DeBitmapLoader.isCached(maskUrl))
                if (loadComplete) {
                    helper.setVisible(R.id.downloadIv, false)
                    helper.setVisible(R.id.loadingMask, false)
                    helper.setVisible(R.id.loadingPb, false)
                } else if (DeBitmapLoader.isLoading(bgUrl) || (maskUrl != null && DeBitmapLoader.isLoading(maskUrl))) {
                    helper.setVisible(R.id.downloadIv, false)
                    helper.setVisible(R.id.loadingMask, true)
                    helper.setVisible(R.id.loadingPb, true)
                } else {
                    // Neither cached nor loading, so the download icon invites a tap.
                    helper.setVisible(R.id.downloadIv, true)
                    helper.setVisible(R.id.loadingMask, false)
                    helper.setVisible(R.id.loadingPb, false)
                }
                // The lock shows only for items whose biRequired matches the ad lock.
                helper.setVisible(R.id.lockIv, item.biRequired == LockType.AD_LOCK.biRequired)
                selectedItem?.let {
                    helper.setVisible(R.id.selectedStatusView, it.id == item.id)
                }
                val tv = helper.getView<TextView>(R.id.bgTv)
                tv.text = item.title
                Glide.with(fragment)
                    .load(item.coverUrl)
                    .placeholder(R.drawable.de_bg_item)
                    .into(helper.getView<ImageView>(R.id.bgIv))
            }
        }
    }

    fun setSelectedItem(bgItem: BgItem?) {
        selectedItem = bgItem
        // Rebinds every row so both the previously selected row and the newly selected one redraw.
        notifyDataSetChanged()
    }
}
