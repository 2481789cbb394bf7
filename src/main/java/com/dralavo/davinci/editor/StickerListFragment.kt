/*
 * Shows one category's stickers in a horizontal list, loads them page by page through
 * StickerViewModel, and downloads a tapped sticker before passing its file to the host. onCreate
 * reads the category from the arguments, onAttach finds the host StickerSelectListener, and
 * onViewCreated sets up the adapter, calls initListeners and requests the current page. The list
 * content arrives through getStickerData, which rebuilds the adapter data on each change.
 * loadStickers only drives the status view and the load-more footer. Downloads are tagged with the
 * fragment's hash code so that onDestroy can end them.
 */
package com.dralavo.davinci.editor

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.adapter.StickerListAdapter
import com.dralavo.davinci.editor.module.StickerViewModel
import com.dralavo.davinci.editor.module.bean.StickerItem
import com.dralavo.davinci.util.DeBitmapLoader
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView
import com.dralavo.widget.MultiStatusView
import kotlinx.android.synthetic.main.de_fragment_sticker_list.*
import java.io.File

/**
 * 贴纸列表
 */
class StickerListFragment : Fragment() {

    private val viewModel: StickerViewModel by viewModels()
    private val stickerListAdapter: StickerListAdapter = StickerListAdapter(this)
    private var selectListener: StickerSelectListener? = null
    private var statusView: MultiStatusView? = null

    private var categoryType: String? = null
    /**
     * Guards loadStickers against overlapping requests; it is cleared by the request's observer or
     * when the view is destroyed.
     */
    private var loading = false
    /**
     * When true, a type 1 placeholder is put first in the list; tapping it opens the host's local
     * entry instead of downloading.
     */
    private var showLocalEntry = false

    /**
     * The last page that loaded successfully. Load-more asks for page + 1, so a failed page is
     * requested again on the next attempt.
     */
    private var page = 1
    /**
     * Shared by every download this fragment starts; its callbacks refresh the whole list so that
     * each item's download state is redrawn.
     */
    private val downloadListener = object : DeBitmapLoader.DownloadListener {
        override fun onSuccess(url: String, filepath: String) {
            stickerListAdapter.notifyDataSetChanged()
            // Matches the finished URL against the current list; if the list was replaced and no
            // item has that URL, the host is not told.
            stickerListAdapter.data.firstOrNull { url == (it as StickerItem).url }?.run {
                selectListener?.onStickerDownloaded(this as StickerItem, File(filepath))
            }
        }

        override fun onProgress(url: String, progress: Int) {
        }

        override fun onFailure(url: String, e: Exception) {
            stickerListAdapter.notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * Both values go into the arguments so they survive the fragment being recreated; onCreate
         * reads them back.
         */
        @JvmStatic
        fun newInstance(categoryType: String, showLocalEntry: Boolean): StickerListFragment {
            val fragment = StickerListFragment()
            val bundle = Bundle()
            bundle.putString("category_type", categoryType)
            bundle.putBoolean("show_local_entry", showLocalEntry)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * 贴纸下载
     */
    private fun downloadSticker(item: StickerItem) {
        // Items without a URL are ignored.
        item.url?.run {
            // A cached sticker reaches the host at once, with no list refresh. A URL that is
            // already downloading is skipped, so repeated taps never start a second download.
            if (DeBitmapLoader.isCached(this)) {
                // 已经缓存则直接返回
                val cacheFile = DeBitmapLoader.getCacheFile(this)
                selectListener?.onStickerDownloaded(item, cacheFile)
            } else if (!DeBitmapLoader.isLoading(this)) {
                // 下载
                DeBitmapLoader.startDownload(
                    this@StickerListFragment.hashCode(),
                    this,
                    downloadListener
                )
                // 刷新UI
                stickerListAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * 加载贴纸列表数据
     * @param pageNo 页码
     */
    private fun loadStickers(pageNo: Int) {
        // A call made while a request is pending is dropped, including load-more triggers.
        if (loading) return
        loading = true
        // Status 1 is set before the request. The observer later sets 0 on a first-page result 0,
        // or 2 on a first-page result 1.
        statusView?.status = 1
        // Observes the LiveData returned for this page, bound to the view's lifecycle.
        viewModel.loadStickers(categoryType!!, pageNo).observe(viewLifecycleOwner,
            Observer { loadStatus ->
                loading = false
                // A null status or any other code only clears loading.
                when (loadStatus?.status) {
                    0 -> {
                        // page advances only on result 0.
                        page = pageNo
                        if (pageNo > 1) {
                            // 加载下一页
                            stickerListAdapter.loadMoreComplete()
                            // Ends load-more once the loaded page reaches totalPage; for example,
                            // pageNo 3 with totalPage 3 stops further requests.
                            if (pageNo >= loadStatus.totalPage) {
                                stickerListAdapter.loadMoreEnd()
                            }
                        } else {
                            // 第一页
                            statusView?.status = 0
                        }
                    }
                    // Result 1 shows the load-more failure footer for later pages and status 2 for
                    // the first page.
                    1 -> if (pageNo > 1) {
                        stickerListAdapter.loadMoreFail()
                    } else {
                        statusView?.status = 2
                    }
                    // Result 2 keeps the first page in status 1; for later pages only loading is
                    // cleared.
                    2 -> if (pageNo <= 1) {
                        statusView?.status = 1
                    }
                }
            })
    }

    /**
     * 事件监听
     */
    fun initListeners() {
        // Called from onViewCreated, so the observers follow viewLifecycleOwner. categoryType must
        // have come from the arguments, or the !! throws.
        viewModel.getStickerData(categoryType!!).observe(viewLifecycleOwner,
            Observer { items ->
                if (items != null) {
                    // The data is cleared and rebuilt each time, so the local entry is added again
                    // in front of the new items rather than duplicated.
                    stickerListAdapter.data.clear()
                    // 是否包含本地按钮
                    if (showLocalEntry) {
                        stickerListAdapter.data.add(StickerItem().apply {
                            type = 1 // 本地按钮
                        })
                    }
                    stickerListAdapter.data.addAll(items)
                    stickerListAdapter.notifyDataSetChanged()
                }
            })

        // 贴纸点击
        stickerListAdapter.setOnItemClickListener { adapter, view, position ->
            if (position in 0 until stickerListAdapter.data.size) {
                // The range check on position keeps the lookup and cast within data.
                val item = stickerListAdapter.data[position] as StickerItem
                // Type 0 items are downloaded and type 1 is the local entry; any other type does
                // nothing.
                when (item.type) {
                    0 -> downloadSticker(
                        item
                    )
                    1 -> selectListener?.onLocalEntryClick()
                }
            }
        }

        // Load-more always requests the page after the last successful one.
        stickerListAdapter.setOnLoadMoreListener({ loadStickers(page + 1) }, recyclerView)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is preferred over the hosting context. If neither implements the
        // interface, attaching fails with a RuntimeException.
        selectListener = parentFragment as? StickerSelectListener
            ?: context as? StickerSelectListener
                ?: throw RuntimeException(
                    "" + parentFragment + " or " + context
                            + " must implementation " + StickerSelectListener::class.java.name
                )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            // A missing category throws here. With no arguments at all, categoryType stays null
            // and the !! in initListeners throws instead.
            categoryType = getString("category_type") ?: throw Exception("categoryType 不能为空!")
            showLocalEntry = getBoolean("show_local_entry")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The status view is inflated separately from the layout and later becomes the adapter's
        // empty view.
        statusView = inflater.inflate(R.layout.de_status_view, container, false) as MultiStatusView
        return inflater.inflate(R.layout.de_fragment_sticker_list, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tied to onDestroy rather than onDestroyView, so downloads keep running while only the
        // view is destroyed.
        DeBitmapLoader.completeTasksForTag(hashCode())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The page observer goes with the view, so a pending request can no longer clear this.
        loading = false
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that download callbacks arriving after detach reach no host.
        selectListener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts at 0; loadStickers then sets 1 straight away for the first page.
        statusView?.status = 0
        stickerListAdapter.emptyView = statusView
        stickerListAdapter.setLoadMoreView(SimpleLoadMoreView())
        recyclerView.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = stickerListAdapter
        initListeners()
        // page is 1 on first creation. When the view is recreated, this repeats the last
        // successfully loaded page.
        loadStickers(page)
    }

    /**
     * 贴纸列表点击监听.
     */
    interface StickerSelectListener {
        /**
         * Called when the type 1 placeholder is tapped.
         */
        fun onLocalEntryClick()
        /**
         * Receives the local file either at once from the cache or after a download completes.
         */
        fun onStickerDownloaded(sticker: StickerItem, localFile: File)
    }
}
