package com.chad.library.adapter.base

import android.widget.FrameLayout
import android.widget.TextView
import com.chad.library.adapter.base.loadmore.LoadMoreView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

class WordAdapter : BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1) {
    override fun convert(helper: BaseViewHolder, item: String?) {
        helper.setText(android.R.id.text1, item)
    }
}

@RunWith(RobolectricTestRunner::class)
class BaseQuickAdapterTest {

    private val context = RuntimeEnvironment.getApplication()
    private val parent = FrameLayout(context)

    private fun bind(adapter: WordAdapter, position: Int): BaseViewHolder {
        val holder = adapter.createViewHolder(parent, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        return holder
    }

    private fun footerStatus(adapter: WordAdapter): Int {
        val holder = bind(adapter, adapter.itemCount - 1)
        val ids = listOf(com.mv.maker.R.id.load_more_loading_view, com.mv.maker.R.id.load_more_load_fail_view,
            com.mv.maker.R.id.load_more_load_end_view)
        val shown = ids.filter { holder.getView<android.view.View>(it).visibility == android.view.View.VISIBLE }
        return listOf(LoadMoreView.STATUS_LOADING, LoadMoreView.STATUS_FAIL, LoadMoreView.STATUS_END)[ids.indexOf(shown.single())]
    }

    @Test
    fun loadMoreFooterAsksOncePerPageAndFollowsCompleteFailAndEnd() {
        val adapter = WordAdapter()
        var requests = 0
        adapter.setOnLoadMoreListener({ requests++ }, null)
        adapter.addHeaderView(TextView(context))
        adapter.setNewData(mutableListOf("a", "b"))
        // header + 2 rows + footer; rows are data positions for getItem
        assertEquals(4, adapter.itemCount)
        assertEquals("a", adapter.getItem(0))
        assertEquals("a", (bind(adapter, 1).getView<TextView>(android.R.id.text1)).text.toString())

        assertEquals(LoadMoreView.STATUS_LOADING, footerStatus(adapter))
        assertEquals(1, requests)
        assertTrue(adapter.isLoading)
        bind(adapter, 3)
        assertEquals(1, requests)

        adapter.loadMoreFail()
        assertFalse(adapter.isLoading)
        assertEquals(LoadMoreView.STATUS_FAIL, footerStatus(adapter))
        assertEquals(1, requests)

        adapter.addData(listOf("c"))
        adapter.loadMoreComplete()
        assertEquals(5, adapter.itemCount)
        assertEquals(LoadMoreView.STATUS_LOADING, footerStatus(adapter))
        assertEquals(2, requests)

        adapter.loadMoreEnd()
        assertEquals(LoadMoreView.STATUS_END, footerStatus(adapter))
        assertEquals(2, requests)
    }

    @Test
    fun emptyListShowsOnlyTheEmptyView() {
        val adapter = WordAdapter()
        adapter.addHeaderView(TextView(context))
        adapter.setEmptyView(TextView(context))
        adapter.setOnLoadMoreListener({}, null)
        assertEquals(1, adapter.itemCount)
        assertEquals(BaseQuickAdapter.EMPTY_VIEW, adapter.getItemViewType(0))

        adapter.setNewData(mutableListOf("x", "y"))
        assertEquals(0, adapter.emptyViewCount)
        assertEquals(BaseQuickAdapter.HEADER_VIEW, adapter.getItemViewType(0))
        assertEquals(4, adapter.itemCount)
        adapter.remove(0)
        assertEquals(listOf("y"), adapter.data)
    }
}
