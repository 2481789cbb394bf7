/*
 * Feeds filter items into data-bound row views. Each bind makes a new FilterItemPresenter from the
 * item, the shared view model and this adapter, and selectFilter passes a chosen item on to the
 * view model. The list itself is stored and sized by ConcurrentBaseRecyclerViewAdapter.
 */
package com.bi.minivideo.main.camera.record.beauty.recyclerviewadapter

import presenter.FilterItemPresenter
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bi.basesdk.recyclerviewadapter.ConcurrentBaseRecyclerViewAdapter
import com.bi.basesdk.recyclerviewadapter.DataBindingBaseViewHolder
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem
import com.bi.minivideo.main.camera.record.beauty.viewmodel.BottomBeautyMainViewModel
import com.bi.minivideo.main.databinding.LayoutBeautyFilterItemBinding

class BeautyFilterRecyclerViewAdapter(val viewModel: BottomBeautyMainViewModel?):
        ConcurrentBaseRecyclerViewAdapter<BeautyFilterRecyclerViewAdapter.ViewHolder, LocalEffectItem>() {

    override fun getItemCount(): Int {
        return listSize
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Out-of-range positions and null items are skipped, so the holder keeps whatever
        // presenter it had before.
        if (isPositionValid(position)) {
            val localEffectItem = getItem(position)
            if (localEffectItem != null) {
                holder.binding.setPresenter(FilterItemPresenter(localEffectItem, viewModel, this))
                // Bindings are applied now rather than on the next frame, so a recycled row does
                // not show its previous item for a moment.
                holder.binding.executePendingBindings()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = LayoutBeautyFilterItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    /**
     * 选中滤镜
     */
    fun selectFilter(localEffectItem: LocalEffectItem) {
        // Does nothing when the adapter was made without a view model.
        viewModel?.selectLocalEffectItem(localEffectItem)
    }

    class ViewHolder(layoutBeautyFilterItemBinding: LayoutBeautyFilterItemBinding): DataBindingBaseViewHolder<LayoutBeautyFilterItemBinding>(layoutBeautyFilterItemBinding)
}
