/*
 * Runs the wrapped lambda directly on each load-more request from the adapter, with no debouncing
 * or state.
 */
package com.dralavo.davinci.editor

import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * 将 lambda 适配为 RequestLoadMoreListener
 */
internal class LoadMoreListener(
    private val action: () -> Unit
) : BaseQuickAdapter.RequestLoadMoreListener {
    override fun onLoadMoreRequested() {
        action.invoke()
    }
}
