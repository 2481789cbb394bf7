/*
 * Reports whether the adapter holds no items, reading the list without taking its read lock.
 */
package com.bi.basesdk.recyclerviewadapter

import androidx.recyclerview.widget.RecyclerView

internal class IsListEmptyAction(private val adapter: ConcurrentBaseRecyclerViewAdapter<RecyclerView.ViewHolder, Any>) :
        () -> Boolean {
    override fun invoke(): Boolean {
        return adapter.items.isEmpty()
    }
}
