/*
 * Appends every element of list to the adapter's items and returns whether the list changed, so an
 * empty input yields false.
 */
package com.bi.basesdk.recyclerviewadapter

import androidx.recyclerview.widget.RecyclerView

/*
 * 给汇集添加元素
 */
internal class AppendListAction(
        private val adapter: ConcurrentBaseRecyclerViewAdapter<RecyclerView.ViewHolder, Any>,
        private val list: List<Any>
) :
        () -> Boolean {
    override fun invoke(): Boolean {
        return adapter.items.addAll(list)
    }
}
