// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves (the
// served 2.x, under another package, is built against the old support library). It wraps one list
// and draws no header or footer: autoRefresh asks the refresh listener for the first page, and a list
// scrolled to its end asks the load-more listener for the next one while load more is on and the
// last page has not been reached.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.ViewTreeObserver
import android.widget.FrameLayout

fun interface OnRefreshListener {
    fun onRefresh(refreshLayout: SmartRefreshLayout)
}

fun interface OnLoadMoreListener {
    fun onLoadMore(refreshLayout: SmartRefreshLayout)
}

class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var refreshListener: OnRefreshListener? = null
    private var loadMoreListener: OnLoadMoreListener? = null
    private var enableRefresh = true
    private var enableLoadMore = false
    private var enableAutoLoadMore = true
    private var refreshing = false
    private var loading = false
    private var noMoreData = false

    private val onScroll = ViewTreeObserver.OnScrollChangedListener { checkLoadMore() }

    fun setOnRefreshListener(listener: OnRefreshListener?) = apply { refreshListener = listener }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener?) = apply {
        loadMoreListener = listener
        enableLoadMore = enableLoadMore || listener != null
    }

    fun setEnableRefresh(enabled: Boolean) = apply { enableRefresh = enabled }

    fun setEnableLoadMore(enabled: Boolean) = apply { enableLoadMore = enabled }

    fun setEnableAutoLoadMore(enabled: Boolean) = apply { enableAutoLoadMore = enabled }

    fun isRefreshing() = refreshing

    fun isLoading() = loading

    /** Starts a refresh as a pull would; false when refresh is off or one is running. */
    fun autoRefresh(): Boolean {
        if (!enableRefresh || refreshing || loading) return false
        refreshing = true
        post { refreshListener?.onRefresh(this) }
        return true
    }

    /** Ends the refresh; a refreshed list can load more again. */
    fun finishRefresh() = apply {
        refreshing = false
        noMoreData = false
    }

    fun finishLoadMore() = apply { loading = false }

    fun finishLoadMore(success: Boolean) = finishLoadMore()

    /** Ends the load and stops loading more until the next refresh. */
    fun finishLoadMoreWithNoMoreData() = apply {
        loading = false
        noMoreData = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnScrollChangedListener(onScroll)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnScrollChangedListener(onScroll)
        super.onDetachedFromWindow()
    }

    private fun checkLoadMore() {
        val content = getChildAt(0) ?: return
        if (!enableLoadMore || !enableAutoLoadMore || noMoreData || loading || refreshing) return
        if (content.canScrollVertically(1)) return
        loading = true
        loadMoreListener?.onLoadMore(this)
    }
}
