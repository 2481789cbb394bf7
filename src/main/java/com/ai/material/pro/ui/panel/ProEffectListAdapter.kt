/*
 * Shows a grid of square effect cells, each with a cover image and at most one overlay state: a
 * selection frame, a loading mask with a progress bar, a download mark, or nothing. convert sizes
 * the cell, applies any partial-update payloads, loads the cover, then sets the overlays from the
 * item's status and the selected item. onBindViewHolder stores the payloads on ExtendViewHolder,
 * because convert receives only the holder and the item. The item with id -1 is shown with a fixed
 * drawable and no overlays.
 */
package com.ai.material.pro.ui.panel

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.ai.material.pro.bean.EffectItem
import com.ai.material.pro.util.PlaceholderColorUtil
import com.ai.material.proeditor.R
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavo.commonutil.util.DensityUtil

class ProEffectListAdapter(val context: Context?, private val itemWidth: Int) :
    BaseQuickAdapter<EffectItem, ProEffectListAdapter.ExtendViewHolder>(R.layout.material_pro_item_effect) {

    companion object {
        /**
         * Payload maps carry PAYLOAD_EVENT and PAYLOAD_PARAM. EVENT_SEL with a Boolean param
         * toggles the selection frame, and EVENT_STATUS applies the status overlays again.
         */
        const val EVENT_SEL = "event_sel"
        const val EVENT_STATUS = "event_status"

        const val PAYLOAD_EVENT = "PAYLOAD_EVENT"
        const val PAYLOAD_PARAM = "PAYLOAD_PARAM"
    }

    /**
     * Compared by id and type, not by identity, here and in updateEffectItemStatus.
     */
    private var selEffectItem: EffectItem? = null

    /**
     * 设置/获取选中的effect
     */
    fun setSelectEffectItem(effectItem: EffectItem?) {
        // An item with the same id and type keeps the stored object. This method notifies no row,
        // so callers must refresh the affected rows themselves.
        if (selEffectItem?.id == effectItem?.id &&
            selEffectItem?.type == effectItem?.type) {
            return
        }
        selEffectItem = effectItem
    }

    fun getSelectEffectItem() = selEffectItem

    /**
     * 设置布局属性
     */
    private fun setItemLayoutParams(viewHolder: ExtendViewHolder?) {
        val contentView = viewHolder?.getView<View>(R.id.itemCl)
        contentView?.run {
            val oldWidth = itemWidth
            // An itemWidth of 0 falls back to 50dp, and the height copies the width to make the
            // cell square. A view with no layoutParams is left as it is.
            val width = if (oldWidth == 0) {
                DensityUtil.dp2px(50F)
            } else {
                oldWidth
            }

            this.layoutParams = this.layoutParams?.apply {
                this.width = width
                this.height = width
            }
        }
    }

    /**
     * 更新itemEffect的状态
     */
    private fun updateEffectItemStatus(item: EffectItem, viewHolder: ExtendViewHolder) {
        if (item.id == -1) {
            viewHolder.setGone(R.id.selectView, false)
            viewHolder.setGone(R.id.loadingMask, false)
            viewHolder.setGone(R.id.downloadMark, false)
            viewHolder.setGone(R.id.loadingPb, false)
        } else {
            // Status -1 and 2 show only the download mark, and status 0 shows the mask and
            // progress bar. Status 1 shows the frame only when the item matches selEffectItem. Any
            // other status leaves the views as the reused holder had them.
            when (item.status) {
                // 等待下载
                -1, 2 -> {
                    viewHolder.setGone(R.id.selectView, false)
                    viewHolder.setGone(R.id.loadingMask, false)
                    viewHolder.setGone(R.id.downloadMark, true)
                    viewHolder.setGone(R.id.loadingPb, false)
                }
                // 下载中
                0 -> {
                    viewHolder.setGone(R.id.selectView, false)
                    viewHolder.setGone(R.id.loadingMask, true)
                    viewHolder.setGone(R.id.downloadMark, false)
                    viewHolder.setGone(R.id.loadingPb, true)
                }
                // 可用
                1 -> {
                    if (selEffectItem?.id == item.id &&
                        selEffectItem?.type == item.type) {
                        viewHolder.setGone(R.id.selectView, true)
                        viewHolder.setGone(R.id.loadingMask, false)
                        viewHolder.setGone(R.id.downloadMark, false)
                        viewHolder.setGone(R.id.loadingPb, false)

                    } else {
                        viewHolder.setGone(R.id.selectView, false)
                        viewHolder.setGone(R.id.loadingMask, false)
                        viewHolder.setGone(R.id.downloadMark, false)
                        viewHolder.setGone(R.id.loadingPb, false)
                    }
                }
            }
        }
    }

    override fun convert(helper: ExtendViewHolder, item: EffectItem?) {
        setItemLayoutParams(helper)
        // The cell is sized before the null check, so even a null item gets a sized cell.
        item ?: return

        // 设置部分控件
        helper.payloads?.let { payload ->
            if (payload.size > 0) {
                // Map payloads are handled in order and other payload types are ignored. The
                // status pass at the end of convert runs after these and can reset the same views.
                payload.forEach { p ->
                    if (p is Map<*, *>) {
                        val eventName = p[PAYLOAD_EVENT]
                        val eventParam = p[PAYLOAD_PARAM]

                        if (eventName == EVENT_SEL) {
                            // The param is cast directly to Boolean, so an EVENT_SEL map without a
                            // Boolean PAYLOAD_PARAM throws during binding.
                            val isEventParam = eventParam as Boolean
                            helper.setGone(R.id.selectView, isEventParam)
                            helper.setGone(R.id.loadingMask, false)
                            helper.setGone(R.id.downloadMark, false)
                            helper.setGone(R.id.loadingPb, false)

                        } else if (eventName == EVENT_STATUS) {
                            // 更新状态
                            updateEffectItemStatus(item, helper)
                        }
                    }
                }
            }
        }

        // 设置封面
        val coverView = helper.getView<ImageView>(R.id.effectImgTv)
        if (item.id == -1) {
            Glide
                .with(mContext)
                .load(R.drawable.material_pro_effect_none)
                .into(coverView)
        } else {
            Glide
                .with(mContext)
                .load(item.effImg)
                .placeholder(PlaceholderColorUtil.getColorResByRandom())
                .into(coverView)
        }

        // 更新状态
        updateEffectItemStatus(item, helper)
    }

    override fun onBindViewHolder(holder: ExtendViewHolder, position: Int, payloads: MutableList<Any>) {
        // Stored before super binds so that convert reads this call's payloads. An empty list
        // skips the payload step.
        holder.payloads = payloads
        super.onBindViewHolder(holder, position)
    }

    class ExtendViewHolder(val view: View) : BaseViewHolder(view) {

        /**
         * Payloads of the latest bind, replaced on every onBindViewHolder call.
         */
        var payloads: MutableList<Any>? = null
    }
}
