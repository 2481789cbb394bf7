/*
 * Shows one category's backgrounds in a horizontal list fed by the activity-wide
 * BackgroundViewModel, which supplies both the items and the status of each page load. onAttach
 * finds the Listener, onCreate reads the arguments from newInstance, and onViewCreated wires the
 * adapter and observers before it loads page 1. load keeps one request in flight and advances page
 * only on success. A tap is routed by item type to the Listener. For a server background, its
 * files go to DeBitmapLoader under this fragment's hashCode, and the item waits in pending until
 * deliverIfReady finds every file cached.
 */
package com.dralavo.davinci.editor

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.adapter.BgListAdapter
import com.dralavo.davinci.editor.module.BackgroundViewModel
import com.dralavo.davinci.editor.module.LoadStatus
import com.dralavo.davinci.editor.module.bean.BgItem
import com.dralavo.davinci.util.DeBitmapLoader
import com.dralavo.widget.MultiStatusView
import java.io.File

/**
 * One category's backgrounds, a page at a time ("localAlbum": the album's latest images). The page
 * with the control entries (needLockControl) starts with the entries that clear the background and
 * pick one from the album; the page with needRefresh loads again when the panel is first shown. A
 * server background is downloaded with its mask before it reaches the listener.
 */
class BgListFragment : Fragment() {

    /**
     * The host's side of the list, taken from the parent fragment first and the activity second.
     */
    interface Listener {
        fun onBgItemSelected(item: BgItem)
        fun onPickImage()
        fun onSelectionCleared()
        fun onBgFileReady(item: BgItem, bgFile: File, maskFile: File?)
    }

    /**
     * Shared with the activity, so every list of the panel sees the same selection and loading
     * state.
     */
    private val viewModel: BackgroundViewModel by activityViewModels()
    private val adapter by lazy { BgListAdapter(this) }
    private var listener: Listener? = null
    private var statusView: MultiStatusView? = null
    private lateinit var cateId: String
    private var controls = false
    private var refresh = false
    private var page = 1
    /**
     * Blocks a second load while one is running; for example, a load-more during page 1 is
     * dropped.
     */
    private var loading = false
    /** The server background last tapped, handed on once its files are downloaded. */
    private var pending: BgItem? = null

    /**
     * Any download that finishes refreshes the items and retries delivery of the pending item; a
     * failure leaves pending set, so nothing is delivered.
     */
    private val downloadListener = object : DeBitmapLoader.DownloadListener {
        override fun onSuccess(url: String, filepath: String) {
            adapter.notifyDataSetChanged()
            pending?.let { deliverIfReady(it) }
        }

        override fun onProgress(url: String, progress: Int) {}

        override fun onFailure(url: String, e: Exception) {
            adapter.notifyDataSetChanged()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Without a Listener on either host, attaching throws.
        listener = parentFragment as? Listener ?: context as? Listener
            ?: throw RuntimeException("$parentFragment or $context must implement ${Listener::class.java.name}")
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        // newInstance always puts the category id; a fragment built without it fails here.
        cateId = args.getString(ARG_CATE_ID)!!
        controls = args.getBoolean(ARG_LOCK_CONTROL)
        refresh = args.getBoolean(ARG_REFRESH)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without being attached, so it can serve as the adapter's empty view.
        statusView = inflater.inflate(R.layout.de_status_view, container, false) as MultiStatusView
        return inflater.inflate(R.layout.de_fragment_bg_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        adapter.emptyView = statusView
        adapter.setLoadMoreView(SimpleLoadMoreView())
        recyclerView.adapter = adapter
        // The album is loaded in one go and has no further pages.
        if (cateId != LOCAL_ALBUM) {
            adapter.setOnLoadMoreListener({ load(page + 1) }, recyclerView)
        }
        adapter.setOnItemClickListener { _, _, position -> adapter.getItem(position)?.let { onItemClick(it) } }
        // Each emission rebuilds the whole list, so the two control entries stay first however
        // many pages have arrived; null items leave only the controls.
        viewModel.getCategoryData(cateId).observe(viewLifecycleOwner) { items ->
            val list = ArrayList<BgItem>()
            if (controls) {
                list.add(BgItem().apply { type = 1 })
                list.add(BgItem().apply { type = 2 })
            }
            items?.let { list.addAll(it) }
            adapter.setNewData(list)
        }
        viewModel.selectedItem.observe(viewLifecycleOwner) { adapter.setSelectedItem(it) }
        if (refresh) {
            // Reloads page 1 each time the shared loading value turns true.
            viewModel.loading.observe(viewLifecycleOwner) { shown -> if (shown == true) load(1) }
        }
        // A view destroyed mid-load drops its observer, so a recreated view starts with loading
        // cleared.
        loading = false
        load(1)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The same tag the downloads were started under, so only this fragment's tasks are
        // affected.
        DeBitmapLoader.completeTasksForTag(hashCode())
    }

    private fun load(pageNo: Int) {
        if (loading) return
        loading = true
        val status: LiveData<LoadStatus> =
            if (cateId == LOCAL_ALBUM) viewModel.loadLocalImages(cateId) else viewModel.loadBackgrounds(cateId, pageNo)
        status.observe(viewLifecycleOwner) {
            when (it?.status) {
                LoadStatus.STATUS_SUCCEED -> {
                    loading = false
                    page = pageNo
                    // The empty status shows only when the list has no items; later pages just
                    // close the load-more footer.
                    if (pageNo > 1) adapter.loadMoreComplete() else statusView?.status = MultiStatusView.STATUS_EMPTY
                    // Stops paging once the last page is in: after page 3 of 3, or after page 1
                    // when totalPage is 0 or 1.
                    if (pageNo >= it.totalPage) adapter.loadMoreEnd(true)
                }
                LoadStatus.STATUS_FAILED -> {
                    loading = false
                    // page is not advanced, so the next load-more asks for the same page again.
                    if (pageNo > 1) adapter.loadMoreFail() else statusView?.status = MultiStatusView.STATUS_ERROR
                }
                LoadStatus.STATUS_LOADING -> if (pageNo <= 1) statusView?.status = MultiStatusView.STATUS_LOADING
            }
        }
    }

    private fun onItemClick(item: BgItem) {
        when (item.type) {
            1 -> listener?.onSelectionCleared()
            2 -> listener?.onPickImage()
            3 -> listener?.onBgItemSelected(item)
            0 -> {
                pending = item
                // Only files missing from the cache are fetched; a network mask is fetched along
                // with the picture.
                listOfNotNull(item.bgUrl, networkMask(item)).filter { !DeBitmapLoader.isCached(it) }
                    .forEach { DeBitmapLoader.startDownload(hashCode(), it, downloadListener) }
                adapter.notifyDataSetChanged()
                // A fully cached item is delivered at once. A later tap replaces pending, so
                // downloads still running for an earlier item deliver the latest one.
                deliverIfReady(item)
            }
        }
    }

    /**
     * A maskUrl that is not a network URL is neither downloaded nor passed on, so the item arrives
     * with a null mask.
     */
    private fun networkMask(item: BgItem): String? = item.maskUrl?.takeIf { URLUtil.isNetworkUrl(it) }

    private fun deliverIfReady(item: BgItem) {
        // An item without bgUrl is never delivered and stays pending.
        val bgUrl = item.bgUrl ?: return
        val maskUrl = networkMask(item)
        if (DeBitmapLoader.isCached(bgUrl) && (maskUrl == null || DeBitmapLoader.isCached(maskUrl))) {
            // Cleared before the callback so that later onSuccess calls cannot deliver the item
            // twice.
            pending = null
            listener?.onBgFileReady(item, DeBitmapLoader.getCacheFile(bgUrl), maskUrl?.let { DeBitmapLoader.getCacheFile(it) })
        }
    }

    companion object {
        private const val LOCAL_ALBUM = "localAlbum"
        private const val ARG_CATE_ID = "cate_id"
        private const val ARG_LOCK_CONTROL = "need_lock_control"
        private const val ARG_REFRESH = "need_refresh"

        @JvmStatic
        fun newInstance(cateId: String, needLockControl: Boolean, needRefresh: Boolean): BgListFragment =
            BgListFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_CATE_ID, cateId)
                    putBoolean(ARG_LOCK_CONTROL, needLockControl)
                    putBoolean(ARG_REFRESH, needRefresh)
                }
            }
    }
}
