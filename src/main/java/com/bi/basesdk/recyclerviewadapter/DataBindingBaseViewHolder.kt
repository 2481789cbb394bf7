/*
 * ViewHolder that keeps the data binding and uses its root view as the item view.
 */
package com.bi.basesdk.recyclerviewadapter

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

open class DataBindingBaseViewHolder<T : ViewDataBinding>(val binding: T) :
        RecyclerView.ViewHolder(binding.root)
