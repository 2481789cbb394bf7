/*
 * Returns the adapter's own mutable items list rather than a copy, so later changes show through.
 */
package com.bi.basesdk.recyclerviewadapter

import androidx.recyclerview.widget.RecyclerView

/*
 * 获得列表数据
 */
internal class GetDataListAction(private val adapter: ConcurrentBaseRecyclerViewAdapter<RecyclerView.ViewHolder, Any>)
    : () -> List<Any> {

    override fun invoke(): List<Any> {
        return adapter.items
    }
}
