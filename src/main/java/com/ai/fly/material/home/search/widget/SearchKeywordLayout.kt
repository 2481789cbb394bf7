/*
 * Combines a search history section and a hot word section, each backed by a SearchKeywordAdapter
 * on its own keyword layout. Only the history adapter allows long-press delete. The history layout
 * is limited to two lines, and when words overflow, a type 2 handle item is inserted at the last
 * visible slot; tapping it raises the limit and removes the handle. Clicks and deletions from both
 * adapters go through two shared lambdas, which forward them to the public listener properties.
 * Callers set those listeners and then supply data through setHistory and setSearchHotWords.
 */
package com.ai.fly.material.home.search.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.ai.fly.material.home.R
import com.ai.fly.material.home.bean.GetSearchHotWordsRsp
import com.ai.fly.material.home.bean.SearchHotWords
import kotlinx.android.synthetic.main.search_hot_words_layout.view.*
import statistics.StatisticsManager

class SearchKeywordLayout : ConstraintLayout {
    constructor(context: Context) : super(context) {
        // initViews runs in the constructor body, after the property initializers, so the adapters
        // and lambdas below already exist when it wires them.
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews()
    }

    private val mHistoryAdapter: SearchKeywordAdapter = SearchKeywordAdapter(context, true)
    private val mHotKeywordAdapter: SearchKeywordAdapter = SearchKeywordAdapter(context)

    var mHistoryDeleteListener: ((keyword: String) -> Boolean)? = null
    var mItemClickListener: ((item: SearchHotWords?) -> Boolean)? = null
    var mDeleteAllListener: (() -> Boolean)? = null

    private val itemClickListener: (adapter: SearchKeywordAdapter, item: SearchHotWords?, position: Int) -> Boolean =
        { adapter, item, position ->
            if (item?.type == 2) {
                // The line limit goes from 2 to 1000 and the handle item is dropped, so all
                // history words can show.
                mHistoryLayout.setMaxLine(1000)
                adapter.removeItem(position);
            } else {
                mItemClickListener?.invoke(item)
            }
            if (adapter == mHotKeywordAdapter) {
                // Every click from the hot word adapter is reported with the clicked item's id.
                StatisticsManager.getInstance().onEvent(
                    "SearchHotKeywordClick", item!!.id.toString()
                )
            }
            true
        }

    private val wordsDeleteListener: (adapter: SearchKeywordAdapter, keyword: String) -> Boolean =
        { adapter, keyword ->
            mHistoryDeleteListener?.invoke(keyword)
            if (adapter == mHistoryAdapter) {
                // For history deletions, the handle is removed and the layout is told a word was
                // deleted. The clearExpanded call below then refreshes the adapter.
                mHistoryAdapter.removeExpandWord()
                mHistoryLayout.wordsDelete()
            }
            adapter.clearExpanded()
            true
        }

    private fun initViews() {
        inflate(context, R.layout.search_hot_words_layout, this)
        mBtnDeleteHistoryIv.setOnClickListener {
            mDeleteAllListener?.invoke()
        }
        mHistoryLayout.setMaxLine(2)
        mHistoryLayout.addExpandHandlerListener = {
            if (mHistoryLayout.childCount > mHistoryLayout.maxCount && mHistoryLayout.maxCount > 1) {
                mHistoryAdapter.insertItem(
                    mHistoryLayout.maxCount - 1,
                    SearchHotWords().apply {
                        type = 2
                    })
            }
            true
        }

        mHistoryAdapter.setDeleteListener(wordsDeleteListener)
        mHistoryAdapter.setItemClickListener(itemClickListener)
        mHistoryLayout.setAdapter(mHistoryAdapter)
        // Tapping anywhere else on this view collapses an expanded history row.
        setOnClickListener {
            mHistoryAdapter.clearExpanded()
        }
        mHotKeywordAdapter.setDeleteListener(wordsDeleteListener)
        mHotKeywordAdapter.setItemClickListener(itemClickListener)
        mSearchHotLayout.setAdapter(mHotKeywordAdapter)
    }

    /**
     * Only the history views are hidden; the adapter's items stay as they were.
     */
    fun deleteAllHistory() {
        mHistoryLabelTv.visibility = View.GONE
        mBtnDeleteHistoryIv.visibility = View.GONE
        mHistoryLayout.visibility = View.GONE
    }

    fun setHistory(history: ArrayList<String>) {
        // An empty list changes nothing, so the section keeps its current visibility and items.
        if (history.isNotEmpty()) {
            mHistoryLabelTv.visibility = View.VISIBLE
            mBtnDeleteHistoryIv.visibility = View.VISIBLE
            mHistoryLayout.visibility = View.VISIBLE
            val words = ArrayList<SearchHotWords>()
            history.forEach {
                words.add(SearchHotWords().apply {
                    keyword = it
                    type = 0
                })
            }
            mHistoryAdapter.setItems(words)
        }
    }

    fun setSearchHotWords(rsp: GetSearchHotWordsRsp?) {
        // A null response leaves the hot word section as it was. Otherwise rsp.data is handed to
        // the adapter as is.
        rsp ?: return
        mSearchHotLayout.visibility = View.VISIBLE
        mHotSearchLabelTv.visibility = View.VISIBLE
        mHotKeywordAdapter.setItems(rsp.data)
    }

}
