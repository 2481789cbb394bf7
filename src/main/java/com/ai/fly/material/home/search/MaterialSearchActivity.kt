/*
 * The activity keeps the current keyword and the next page to request. search resets both and asks
 * for page 1, and load-more asks for the stored page. The results observer advances the page only
 * while more pages remain. The view model owns history and requests; this screen shows its
 * LiveData and switches between the keyword scroll view and the result list, which back reverses.
 */
package com.ai.fly.material.home.search

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.material.edit.MaterialEditService
import com.ai.fly.material.home.R
import com.ai.fly.material.home.category.MaterialCategoryListAdapter
import com.dralavo.commonutil.util.KeyboardUtil
import tv.athena.core.axis.Axis

/**
 * Template search, opened from the home feed's search bar: history and hot words until a keyword is
 * searched, then the matching templates, ten a page.
 */
class MaterialSearchActivity : BizBaseActivity() {

    private lateinit var viewModel: MaterialSearchViewModel
    private lateinit var searchEt: EditText
    private lateinit var keywordSv: View
    private lateinit var keywordLayout: com.ai.fly.material.home.search.widget.SearchKeywordLayout
    private lateinit var resultRv: RecyclerView
    private lateinit var adapter: MaterialCategoryListAdapter

    /**
     * The keyword last searched. Load-more reuses it even if the text field has changed since.
     */
    private var keyword = ""
    /**
     * Next page to request: set to 1 by search, and to the returned page plus one by the results
     * observer.
     */
    private var page = 1

    override fun getLayoutId(): Int = R.layout.activity_material_search

    override fun initView(savedInstanceState: Bundle?) {
        searchEt = findViewById(R.id.search_et)
        keywordSv = findViewById(R.id.keyword_sv)
        keywordLayout = findViewById(R.id.keyword_layout)
        resultRv = findViewById(R.id.search_result_rv)
        resultRv.layoutManager = GridLayoutManager(this, 2)
        adapter = MaterialCategoryListAdapter(this)
        resultRv.adapter = adapter
        viewModel = ViewModelProviders.of(this).get(MaterialSearchViewModel::class.java)
    }

    override fun initListener() {
        findViewById<View>(R.id.btn_back_iv).setOnClickListener { finish() }
        findViewById<View>(R.id.btn_search_tv).setOnClickListener { search(searchEt.text.toString()) }
        // Returning true only for the search action consumes it; other editor actions fall through
        // to default handling.
        searchEt.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(searchEt.text.toString())
                true
            } else {
                false
            }
        }
        // A tap on a word fills the field and searches it. A word with a null keyword does
        // nothing, but the tap is still reported as handled.
        keywordLayout.mItemClickListener = { item ->
            item?.keyword?.let {
                searchEt.setText(it)
                search(it)
            }
            true
        }
        keywordLayout.mHistoryDeleteListener = { word ->
            viewModel.removeHistoryKeyword(this, word)
            true
        }
        // History is cleared in both the view model and the layout; the layout is not reloaded
        // from getHistory here.
        keywordLayout.mDeleteAllListener = {
            viewModel.clearHistory(this)
            keywordLayout.deleteAllHistory()
            true
        }
        // Reads keyword and page when load-more fires, so it requests the page set by the last
        // successful result.
        adapter.setOnLoadMoreListener({ viewModel.searchMaterials(keyword, page) }, resultRv)
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            // Ad cells (type 2) do not open the editor.
            if (item != null && item.itemType != 2) {
                Axis.getService(MaterialEditService::class.java)?.start(this, item)
            }
        }

        viewModel.getHotWordsLiveData().observe(this) { response ->
            keywordLayout.setSearchHotWords(response.data?.data)
        }
        // A null response, a negative code or missing data is reported to the adapter as a failed
        // load, and page is left unchanged.
        viewModel.getSearchResultsLiveData().observe(this) { response ->
            val rsp = response.data
            val data = rsp?.data
            if (rsp == null || rsp.code < 0 || data == null) {
                adapter.loadMoreFail()
                return@observe
            }
            val list = data.list ?: emptyList()
            if (data.page <= 1) {
                // Page 1 or lower replaces the list with a copy of the items, so a new search
                // clears the old results; later pages are appended.
                adapter.setNewData(ArrayList(list))
                if (list.isEmpty()) {
                    Toast.makeText(this, R.string.search_no_result, Toast.LENGTH_SHORT).show()
                }
            } else {
                adapter.addData(list)
            }
            // totalCount is the number of pages.
            if (data.page < data.totalCount && list.isNotEmpty()) {
                // Example: page 2 of totalCount 5 with items sets page to 3 and allows more. Page
                // 5 of 5, or an empty page, ends loading.
                page = data.page + 1
                adapter.loadMoreComplete()
            } else {
                adapter.loadMoreEnd()
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        keywordLayout.setHistory(viewModel.getHistory(this))
        viewModel.requestHotWords()
    }

    /**
     * Blank or whitespace-only input only shows a toast. Otherwise the trimmed word becomes the
     * keyword, page restarts at 1, history is saved and reloaded, and the list replaces the
     * keywords before the request is made.
     */
    private fun search(text: String) {
        val word = text.trim()
        if (word.isEmpty()) {
            Toast.makeText(this, R.string.search_keyword_empty, Toast.LENGTH_SHORT).show()
            return
        }
        keyword = word
        page = 1
        viewModel.addHistoryKeyword(this, word)
        // Reloaded from the view model instead of adding the word locally, so the layout matches
        // what getHistory returns.
        keywordLayout.setHistory(viewModel.getHistory(this))
        KeyboardUtil.hideKeyboard(this)
        keywordSv.visibility = View.GONE
        resultRv.visibility = View.VISIBLE
        viewModel.searchMaterials(word, page)
    }

    override fun onBackPressed() {
        // Back from the results returns to the keywords first.
        if (resultRv.visibility == View.VISIBLE) {
            resultRv.visibility = View.GONE
            keywordSv.visibility = View.VISIBLE
            return
        }
        // Back leaves the screen only from the keyword view.
        super.onBackPressed()
    }
}
