/*
 * Shows a paged list of music items for one category, with a category header row on top, inside a
 * pull-to-refresh layout. onViewCreated gets the view model, builds the header and adapter, wires
 * the refresh layout listeners and then calls autoRefresh. A refresh goes through refreshData and
 * a scroll to the end goes through loadMoreData. Both observe view model LiveData that feeds
 * onFetch, which updates the shared nextCursor, the adapter rows and the status overlay. Picking a
 * header category or finishing a clip hands the chosen music back to the host activity.
 */
package com.bi.musicstore.music.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicCategory
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicListData
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.ui.adapter.MusicFeaturedAdapter
import com.bi.musicstore.music.ui.adapter.OnMusicClipListener
import com.bi.musicstore.music.ui.vm.MusicStoreViewModel
import com.bi.musicstore.music.ui.widget.MusicCategoryHeaderLayout
import com.bi.musicstore.music.utils.MSLoadStatus
import com.bi.musicstore.music.utils.MusicStoreUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import app.log2.LogFacade
import tv.athena.util.toast.ToastHelper

class MusicFeaturedFragment : MSBaseFragment() {
    /**
     * Starts true and stays true whenever no view exists. onCreateView sets it false and
     * onDestroyView sets it back to true.
     */
    private var isDestroyView = true
    private var categoryId = 0
    /**
     * Null asks for the first page. Each successful response replaces it, and refreshData clears
     * it.
     */
    private var nextCursor: Long? = null

    /**
     * Chooses whether a successful response replaces the adapter rows (false) or appends to them
     * (true).
     */
    private var isLoadMore: Boolean = false
    /**
     * Time in milliseconds of the last accepted refresh. A pull within 3000 ms of it is dropped.
     */
    private var lastRefreshTime: Long = 0

    private var mViewModel: MusicStoreViewModel? = null
    private var mAdapter: MusicFeaturedAdapter? = null

    private var headerLayout: MusicCategoryHeaderLayout? = null

    companion object {

        private const val TAG = "MusicFeaturedFragment"

        private const val KEY_MUSIC_CATEGORY = "key_music_category"
        private const val REQUEST_CODE_CATEGORY = 0x124a

        /**
         * The category may be null. It is kept in the arguments, and onCreate reads its id,
         * falling back to 0.
         */
        fun newInstance(category: MusicCategory?): MusicFeaturedFragment {
            val fragment = MusicFeaturedFragment()
            val bundle = Bundle()
            bundle.putParcelable(KEY_MUSIC_CATEGORY, category)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Callers check this before touching viewLifecycleOwner, which is only available while a view
     * exists.
     */
    private fun hadDestroyView(): Boolean {
        return isDetached || isDestroyView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val category = arguments?.getParcelable<MusicCategory>(KEY_MUSIC_CATEGORY)
        categoryId = category?.id ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        isDestroyView = false
        return inflater.inflate(R.layout.music_store_fragment_featured, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData runs last, so the refresh listener from initListeners is already set when
        // autoRefresh fires it.
        mViewModel = ViewModelProvider(this).get(MusicStoreViewModel::class.java)
        initViews()
        initListeners()
        initData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An OK result from the category screen is passed on unchanged as this activity's result,
        // and the activity then finishes.
        if (requestCode == REQUEST_CODE_CATEGORY) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity()?.run {
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
            }
        }
    }

    private fun initViews() {
        headerLayout = MusicCategoryHeaderLayout(requireActivity()).apply {
            visibility = View.VISIBLE
            layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            setOnItemClickListener {
                onOpenMusicCategory(it)
            }
        }

        // The host activity must be an MSBaseActivity, otherwise this cast throws.
        mAdapter = MusicFeaturedAdapter(activity as MSBaseActivity, object : OnMusicClipListener {
            override fun onClipClick(musicItem: MusicItem) {
                onMusicClip(musicItem)
            }
        }).apply {
            setHeaderAndEmpty(true)
        }
        // The header is the adapter's first row, so it scrolls with the list and is not counted in
        // the adapter's data.
        mAdapter?.addHeaderView(headerLayout)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.let {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            it.adapter = mAdapter
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.let {
            it.setEnableAutoLoadMore(true)
            it.setEnableRefresh(true)
        }
    }

    private fun initData() {
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.autoRefresh()
    }

    private fun initListeners() {

        requireView().findViewById<ImageView>(R.id.statusBtn)?.setOnClickListener {
            hideStatus()
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.autoRefresh()
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                ?.setOnLoadMoreListener {
                    loadMoreData()
                }

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                ?.setOnRefreshListener {
                    // Example: the last accepted refresh was at 10000 ms and a pull comes at 12500
                    // ms. The gap is 2500, which is under 3000, so only the indicator is closed.
                    // No fetch is made and lastRefreshTime stays unchanged.
                    if (System.currentTimeMillis() - lastRefreshTime < 3000) {
                        // refresh at the same time too quickly
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
                    } else {
                        lastRefreshTime = System.currentTimeMillis()
                        refreshData()
                    }
                }
    }

    /**
     * load more data
     */
    private fun loadMoreData() {
        // If checkNetToast returns false, the load-more footer is closed as failed and no request
        // is made.
        if (!checkNetToast()) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore(false)
            return
        }
        isLoadMore = true
        // Asks for the page after the stored cursor.
        val data = mViewModel?.fetchMusicList(categoryId, nextCursor)
        // A view may be gone by now, and observing then would have no viewLifecycleOwner to use.
        if (hadDestroyView()) return
        data?.observe(viewLifecycleOwner, Observer {
            onFetch(it)
        })
    }

    /**
     * refresh data
     */
    private fun refreshData() {
        if (hadDestroyView()) return
        // Clearing the cursor and the load-more flag makes the coming first page replace the list
        // instead of appending to it.
        isLoadMore = false
        nextCursor = null
        MSAudioPlayer.stop()
        val categoryData = mViewModel?.fetchCategory()
        if (hadDestroyView()) return
        categoryData?.observe(viewLifecycleOwner, Observer {
            // An empty category list leaves the header's earlier data in place.
            if (it.isNotEmpty()) {
                headerLayout?.setData(it)
            }
        })
        val data = mViewModel?.fetchMusicList(categoryId, nextCursor)
        if (hadDestroyView()) return
        data?.observe(viewLifecycleOwner, Observer {
            onFetch(it)
        })
    }

    private fun onFetch(resource: MSLoadStatus<MusicListData>) {

        // Status 0 means success and 2 means error. Any other status is ignored.
        when (resource.status) {
            0 -> {
                onFetchMusicListSuccess(resource.data)
            }

            2 -> {
                onFetchMusicListError(resource.data?.categoryId, resource.message)
            }
        }
    }

    private fun onFetchMusicListSuccess(data: MusicListData?) {
        // A response tagged with a different category id than this fragment's is dropped.
        if (data == null || categoryId != data.categoryId) {
            return
        }
        hideStatus()
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
        // At the end of the data the footer shows no more data. Otherwise load-more is turned on
        // again for the next cursor.
        if (data.isEnd) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMoreWithNoMoreData()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setEnableLoadMore(true)
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore(true)
        }
        nextCursor = data.nextCursor
        // add data
        if (!isLoadMore) {
            // The first page replaces the rows even when its list is null. Later pages are
            // appended only when they are non-empty.
            mAdapter?.setNewData(data.dataList)
        } else {
            data.dataList?.takeIf { it.isNotEmpty() }?.let {
                mAdapter?.addData(it)
            }
        }
        // Checked after the merge, so the empty view shows only when the list has no rows at all.
        if (mAdapter?.data?.isEmpty() == true) {
            showEmptyView()
        }
    }

    private fun onFetchMusicListError(categoryId: Int?, message: String?) {
        LogFacade.d(TAG, "onFetchMusicListError() called with: catId = $categoryId, message = $message")
        // The error carries its category id only through resource.data. When data is null, the id
        // is null and the error is dropped after logging.
        if (categoryId == null || this@MusicFeaturedFragment.categoryId != categoryId) {
            return
        }
        message?.let { ToastHelper.show(it) }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
        // With nothing on screen, load-more is closed and the retry overlay appears; statusBtn
        // then hides it and refreshes. With rows already shown, those rows stay and only the
        // footer is closed.
        if (mAdapter?.data.isNullOrEmpty()) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMoreWithNoMoreData()
            showLoadDataError()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
        }

    }

    private fun showLoadDataError() {
        // Skipped when the fragment is not attached to an activity.
        if (!isAdded) {
            return
        }
        requireView().findViewById<FrameLayout>(R.id.statusLayout)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.statusIv)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.statusTv)?.setText(R.string.music_store_load_fail_and_retry)
        requireView().findViewById<ImageView>(R.id.statusIv)?.setImageResource(R.drawable.music_store_network)
    }

    private fun showEmptyView() {
        if (!isAdded) {
            return
        }
        requireView().findViewById<FrameLayout>(R.id.statusLayout)?.visibility = View.VISIBLE
        // The image is hidden here even though its resource is set below, so only the text shows.
        requireView().findViewById<ImageView>(R.id.statusIv)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.statusTv)?.setText(R.string.music_store_search_no_data)
        requireView().findViewById<ImageView>(R.id.statusIv)?.setImageResource(R.drawable.music_store_img_empty)
    }

    private fun hideStatus() {
        requireView().findViewById<FrameLayout>(R.id.statusLayout)?.isVisible = false
    }

    override fun onDestroyView() {
        // Set before the super call, so any observer callback that checks hadDestroyView from this
        // point skips its work.
        isDestroyView = true
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter is released only when the fragment itself is destroyed, not when its view
        // is.
        mAdapter?.onDestroy()
    }

    private val mOnMusicActionListener: OnMusicActionListener = object : OnMusicActionListener {
        // A finished clip sends the item, start and duration to the host activity's returnResult.
        override fun onMusicActionDone(musicItem: MusicItem, startMs: Int, durationMs: Int) {
            (activity as MSBaseActivity?)?.returnResult(musicItem, startMs, durationMs)
        }

        // Closing the clip dialog without finishing does nothing.
        override fun onMusicActionClose(musicItem: MusicItem, startMs: Int) = Unit
    }

    /**
     * show the clip dialog for a music item
     *
     * @param musicItem music info
     */
    private fun onMusicClip(musicItem: MusicItem) {
        // Taps marked by isFastClick are ignored, and so are items without a musicPath. The tag
        // lookup keeps a second clip dialog from stacking on an open one. The clip duration comes
        // from the launch option, or 20 when that is null.
        if (MusicStoreUtils.isFastClick()) return
        if (!musicItem.musicPath.isNullOrEmpty()) {
            val fragmentManager = childFragmentManager
            if (fragmentManager.findFragmentByTag("MusicClipComponent") == null) {
                MusicClipComponent
                        .newInstance(musicItem, MSServices.launchOption?.clipDurationS
                                ?: 20L, mOnMusicActionListener)
                        .show(childFragmentManager, "MusicClipComponent")
            }
        }
    }

    /**
     * open music category
     */
    private fun onOpenMusicCategory(categoryItem: MusicCategory) {
        // Playback stops before the category screen opens. Its result comes back in
        // onActivityResult under REQUEST_CODE_CATEGORY.
        MSAudioPlayer.stop()
        MusicCategoryActivity.start(this@MusicFeaturedFragment, categoryItem, REQUEST_CODE_CATEGORY)
    }

}
