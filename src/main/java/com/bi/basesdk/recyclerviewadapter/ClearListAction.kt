/*
 * Empties the adapter's items in place; it does not notify RecyclerView of the change.
 */
package com.bi.basesdk.recyclerviewadapter

import androidx.recyclerview.widget.RecyclerView

/*
 * 清空数据
 */
internal class ClearListAction(private val adapter: ConcurrentBaseRecyclerViewAdapter<RecyclerView.ViewHolder, Any>) :
        () -> Unit {
    override fun invoke() {
        adapter.items.clear()
    }
}
