/*
 * Binds effect items to cells that show a thumbnail plus four overlay views (selection frame,
 * loading mask, download mark and progress bar). The overlay visibility follows each item's
 * download status and whether the item matches the selected one. onBindViewHolder keeps
 * RecyclerView's payloads on the holder so that convert can tell a full bind from a partial
 * refresh carrying an event map.
 */
package com.dralavo.templatemaker.ui.effectpanel

import android.content.Context
import android.view.View
import com.ai.fly.utils.ImageLoadOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavo.imageloader.ImageLoader
import com.dralavo.templatemaker.R
import com.ai.material.pro.bean.EffectItem

class TmEffectItemListAdapter(context: Context) :
    BaseQuickAdapter<EffectItem, TmEffectItemListAdapter.ExtendViewHolder>(R.layout.tm_effect_item_layout) {

    /**
     * Items are compared with this by id and type together, not by reference, and only when status
     * views are redrawn.
     */
    private var selectedItem: EffectItem? = null

    override fun convert(helper: ExtendViewHolder, item: EffectItem?) {
        item?.let {
            val payloads = helper.payloads
            // A non-empty list means a partial refresh: the thumbnail is left alone and each map's
            // PAYLOAD_EVENT is applied in list order.
            if (payloads != null && payloads.size > 0) {
                payloads.forEach {
                    if (it is Map<*, *>) {
                        val payloadEvent = it["PAYLOAD_EVENT"]
                        val payloadParams = it["PAYLOAD_PARAM"]
                        when (payloadEvent) {
                            "event_sel" -> {
                                // The param must be a Boolean here; true shows the selection frame
                                // and hides the three loading and download views.
                                val isSelect = payloadParams as Boolean
                                helper.setGone(R.id.selectView, isSelect)
                                helper.setGone(R.id.loadingMask, false)
                                helper.setGone(R.id.downloadMark, false)
                                helper.setGone(R.id.loadingPb, false)
                            }
                            "event_status" -> {
                                updateStatusViews(item, helper)
                            }
                            else -> {
                            }
                        }
                    }
                }
            } else {
                ImageLoader.with(mContext).load(
                    helper.getView(R.id.effectImgTv),
                    item.effImg,
                    ImageLoadOptions.default()
                )
                updateStatusViews(item, helper)
            }
        }
    }

    override fun onBindViewHolder(holder: ExtendViewHolder, position: Int, payloads: MutableList<Any>) {
        // This is overwritten on every bind, so a full bind after a partial one sees the new,
        // possibly empty list rather than stale events.
        holder.payloads = payloads
        super.onBindViewHolder(holder, position)
    }


    fun getSelectedItem(): EffectItem? {
        return selectedItem
    }

    fun setSelectedItem(item: EffectItem?) {
        // The field is assigned only when id or type differs, so an item equal on both keeps the
        // earlier instance.
        if (selectedItem?.id != item?.id || selectedItem?.type != item?.type) {
            selectedItem = item
        }
    }


    // Status: 0 downloading, 1 downloaded, -1 and 2 show the download mark
    fun updateStatusViews(
        item: EffectItem,
        helper: ExtendViewHolder
    ) {
        // setGone(id, true) shows a view and false hides it. Example: status 1 for the item whose
        // id and type match selectedItem shows only selectView. A status outside 0, 1, -1 and 2
        // leaves the views as they were.
        when (item.status) {
            0 -> {
                helper.setGone(R.id.selectView, false)
                helper.setGone(R.id.loadingMask, true)
                helper.setGone(R.id.downloadMark, false)
                helper.setGone(R.id.loadingPb, true)
            }
            1 -> {
                if (selectedItem?.id == item.id && selectedItem?.type == item.type) {
                    helper.setGone(R.id.selectView, true)
                    helper.setGone(R.id.loadingMask, false)
                    helper.setGone(R.id.downloadMark, false)
                    helper.setGone(R.id.loadingPb, false)
                } else {
                    helper.setGone(R.id.selectView, false)
                    helper.setGone(R.id.loadingMask, false)
                    helper.setGone(R.id.downloadMark, false)
                    helper.setGone(R.id.loadingPb, false)
                }
            }
            -1, 2 -> {
                helper.setGone(R.id.selectView, false)
                helper.setGone(R.id.loadingMask, false)
                helper.setGone(R.id.downloadMark, true)
                helper.setGone(R.id.loadingPb, false)
            }
            else -> {
            }
        }
    }

    class ExtendViewHolder(val view: View) : BaseViewHolder(view) {
        var payloads: List<Any>? = null
    }
}
