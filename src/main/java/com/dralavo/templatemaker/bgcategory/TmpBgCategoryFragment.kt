/*
 * Shows one background-video category as a paged two-column grid and turns a tap on an item's make
 * button into a download followed by a media pick and a template launch. The category comes from
 * the arguments and is sent with the page number to the shared view model, whose list LiveData
 * feeds onVideoListLoaded. page and hasMore are the paging state shared by refresh, load-more,
 * retry and the detail screen. A make click goes through reportMakeClick, the permission check and
 * startDownload. The loadStatus observer then drives the progress dialog and, on success, opens
 * the picker whose result comes back through onActivityResult.
 */
package com.dralavo.templatemaker.bgcategory

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.statistic.StatisticUtil
import com.ai.fly.base.widget.CommonProgressDialog
import com.dralavo.onlinegallery.LazyLoadDataFragment
import com.ai.fly.commopt.PhpStatisticsService
import com.bi.baseui.recyclerview.GridItemDecoration
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.DensityUtil
import com.dralavo.commonutil.util.ToastUtil
import com.dralavo.log.GourdLog
import com.dralavo.storage.downloader.RequestException
import com.dralavo.templatemaker.R
import com.dralavo.templatemaker.TemplateMaker
import com.dralavo.templatemaker.bean.ComponentResLoadStatus
import com.ai.material.pro.bean.EffectConfig
import com.dralavo.templatemaker.bean.TemplateSessionConfig
import com.dralavo.templatemaker.bean.TmpBgVideo
import com.dralavo.templatemaker.bgcategory.bean.TmpBgCategory
import com.dralavo.templatemaker.bgcategory.detail.TmpBgCategoryDetailActivity
import com.dralavo.templatemaker.bgcategory.detail.TmpBgCategoryDetailViewModel
import com.dralavo.templatemaker.download.ComponentDownloadService
import com.dralavo.templatemaker.utils.ExposureCallback
import com.dralavo.templatemaker.utils.RvExposureScrollListener
import com.dralavo.templatemaker.utils.VodItemConverter
import com.dralavo.vod.manager.VodManager
import com.dralavo.widget.MultiStatusView
import com.yy.bi.videoeditor.mediapicker.IMediaPicker
import com.yy.bimodule.resourceselector.resource.ResourceSelector
import com.yy.bimodule.resourceselector.resource.filter.FileTypeSelectableFilter
import kotlinx.android.synthetic.main.fragment_tmp_bg_category.*
import bgmodel.BgCategoryResult
import statistics.StatisticsManager
import tv.athena.core.axis.Axis
import kotlin.math.max
import kotlin.math.min

class TmpBgCategoryFragment : LazyLoadDataFragment() {

    companion object {
        @JvmStatic
        fun newInstance(category: TmpBgCategory?) : TmpBgCategoryFragment {
            val args = Bundle().also {
                it.putParcelable("tmp_bg_category", category)
            }
            return TmpBgCategoryFragment().apply {
                arguments = args
            }
        }
    }

    /**
     * Created lazily and scoped to this fragment, so the list LiveData, the download state and the
     * current task pair all live in one instance for the fragment's lifetime.
     */
    private val viewModel: TmpBgCategoryDetailViewModel by lazy {
        ViewModelProviders.of(this).get(TmpBgCategoryDetailViewModel::class.java)
    }

    private lateinit var adapter: TmpBgCategoryAdapter

    private var category: TmpBgCategory? = null

    private var exposureListener: RvExposureScrollListener? = null
    private var statusView: MultiStatusView? = null
    private var progressDialog: CommonProgressDialog? = null

    /**
     * One-based page of the last request; refresh and retry reset it to 1, and onVideoListLoaded
     * uses it to tell a first load from an appended one.
     */
    private var page = 1
    /**
     * Recomputed after every non-error response and handed to the detail activity together with
     * page.
     */
    private var hasMore = true

    private fun onRefresh() {
        page = 1
        loadData()
    }

    /**
     * The page is bumped before the request. A failed page rolls the number back, so the next
     * load-more asks for the same page again.
     */
    private fun onLoadMore() {
        page++
        loadData()
    }

    /**
     * Unlike onRefresh, retry also puts the status view back to status 1 before reloading, the
     * same value initData uses for a first load.
     */
    private fun onRetryClick(view: View) {
        page = 1
        statusView?.status = 1
        loadData()
    }

    /**
     * Clears the refresh spinner for every response, then branches on a negative or missing code,
     * a missing list, and first page versus later page. For a later page with a null list, page is
     * not decremented.
     */
    private fun onVideoListLoaded(result: BgCategoryResult?) {
        refreshLayout.isRefreshing = false
        // A null result counts as code -1, so it takes the failure path.
        if ((result?.code ?: -1) < 0) {
            if (page == 1) {
                statusView?.status = 2
            } else {
                page--
                adapter.loadMoreFail()
            }
        } else {
            val list = result?.data?.list
            if (list == null) {
                if (page == 1) {
                    statusView?.status = 0
                } else {
                    adapter.loadMoreFail()
                }
            } else {
                if (page == 1) {
                    // A first page replaces the whole data set, so the exposure listener is reset
                    // and preloading is restarted for the new items.
                    exposureListener?.reset()
                    adapter.setNewData(list)

                    preloadVisibleItems()
                } else {
                    adapter.addData(list)
                }
                adapter.loadMoreComplete()
            }
            // Example: page 2 with totalPage 3 leaves hasMore true; page 3 with totalPage 3 makes
            // it false and ends load-more. A missing totalPage counts as 1, which ends paging
            // after the first page.
            hasMore = page < (result?.data?.totalPage ?: 1)
            if (!hasMore) {
                adapter.loadMoreEnd()
            }
        }
    }

    /**
     * Only the make button and the cover image react; any other child view id is ignored.
     */
    private fun onItemChildClick(view: View?, position: Int) {
        if (view?.id == R.id.makeTv) {
            val videoBean = adapter.getItem(position)
            if (videoBean != null) {
                reportMakeClick(videoBean)
                checkPermissionAndDownload(videoBean)
            }
        } else if (view?.id == R.id.coverIv) {
            val videoBean = adapter.getItem(position)
            val map = hashMapOf<String, String?>().also {
                it["bgVideoId"] = videoBean?.id()?.toString()
                it["bgCategoryId"] = category?.type
            }
            StatisticsManager.instance().onEvent("BgTmpVideoCoverClick", "", map)

            activity?.let {
                // Passes the loaded list, the current page, the tapped item's id and hasMore, so
                // the detail screen starts from the same paging state.
                TmpBgCategoryDetailActivity.start(
                    it,
                    category?.type,
                    adapter.data,
                    page,
                    adapter.data[position].id(),
                    hasMore
                )
            }
        }
    }

    private fun onItemClick(position: Int) {
        val videoBean = adapter.getItem(position)
    }

    /**
     * Maps exposed adapter positions to video ids. Positions for which getItem returns null are
     * skipped, and a missing category is reported with an empty id.
     */
    private fun onExposureSetChanged(exposures: Set<Int>) {
        val tmpBgIds = ArrayList<Long>()
        exposures.forEach {
            adapter.getItem(it)?.apply {
                tmpBgIds.add(id)
            }
        }
        val cid = category?.type ?: ""
        reportExposure(tmpBgIds, cid)
    }

    private fun checkPermissionAndDownload(video: TmpBgVideo) {
        if (isStoragePermissionGranted()) {
            startDownload(video)
        } else {
            // Without the permission the download starts only from the grant callback; the denial
            // callback does nothing.
            requestStoragePermission(111, {
                startDownload(video)
            }, {
            })
        }
    }

    /**
     * The download service's save root is set to the cache directory before every download. When
     * that directory or its path is null, nothing is downloaded and no status is emitted.
     */
    private fun startDownload(video: TmpBgVideo) {
        val componentResCacheDir = AppCacheFileUtil.getDir(".materialComponent")
        componentResCacheDir?.absolutePath?.let { path ->
            Axis.getService(ComponentDownloadService::class.java)?.setDefaultSaveRootPath(path)
            viewModel.startDownload(video)
        }
    }
    /**
     * Hooked up as the dialog's cancel listener in showProgressDialog; it closes the dialog before
     * telling the view model to stop.
     */
    private fun onDownloadCancelled(di: DialogInterface) {
        dismissProgressDialog()
        viewModel.cancelDownload()
    }

    /**
     * The inflated view becomes the adapter's empty view, so it needs the adapter to exist first;
     * until this runs, statusView is null and every statusView?. call does nothing.
     */
    private fun initStatusView() {
        statusView =
            LayoutInflater.from(activity).inflate(R.layout.include_multi_status_view, null) as MultiStatusView
        statusView?.also {
            it.setErrorText(R.string.app_load_material_info_failed)
            it.setEmptyText(R.string.app_empty_status)
            it.status = 1
            adapter.emptyView = it
        }
    }

    /**
     * The dialog is dropped only when it is showing, and any exception from dismiss is swallowed.
     * The next showProgressDialog then builds a fresh dialog.
     */
    private fun dismissProgressDialog() {
        if (progressDialog?.isShowing == true) {
            try {
                progressDialog?.dismiss()
            } catch (e: Exception) {
            }
            progressDialog = null
        }
    }

    override fun getRootLayoutId(): Int {
        return R.layout.fragment_tmp_bg_category
    }

    override fun initData() {
        category = arguments?.getParcelable("tmp_bg_category")
        statusView?.status = 1
        loadData()
    }

    override fun initListener() {
        initExposureListener()
        refreshLayout.setOnRefreshListener { onRefresh() }
        // Preloading happens only when scrolling comes to rest, not on every scroll frame.
        contentRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    preloadVisibleItems()
                }
            }
        })
        // Tapping the status view retries from the first page.
        statusView?.setOnClickListener { onRetryClick(it) }
        // Every list response, whether first page, next page or retry, ends up in
        // onVideoListLoaded.
        viewModel.categoryLiveData.observe(this, Observer {
            onVideoListLoaded(it)
        })
        viewModel.loadStatus.observe(this, object : Observer<ComponentResLoadStatus> {
            // Shared by all callbacks of this observer, so the times reported on failure, success
            // and cancel are measured from the most recent download start.
            private var startTime = 0L
            override fun onChanged(resLoadStatus: ComponentResLoadStatus) {
                when (resLoadStatus.status) {
                    // download started
                    3 -> {
                        showProgressDialog()
                        setProgressValue(10)
                        startTime = SystemClock.elapsedRealtime()
                    }
                    // progress changed
                    1 -> {
                        setProgressValue((100 * resLoadStatus.progress).toInt())
                    }
                    // download failed
                    2 -> {
                        dismissProgressDialog()
                        val video = viewModel.getCurrentTaskPair()?.first
                        video?.apply {
                            // Whole seconds by integer division; for example, 2500 ms gives 2.
                            val consumeTime = (SystemClock.elapsedRealtime() - startTime).div(1000)
                            val map = hashMapOf<String, String>().also {
                                it["bgId"] = id.toString()
                                it["country"] = Axis.getService(CommonService::class.java)?.getCountry().toString()
                                it["sourceFrom"] = "TmpBgCategory"
                                it["consumeTime"] = consumeTime.toString()
                            }
                            StatisticsManager.instance().onEvent("BgDownloadFail", "content", map)
                        }
                        // Errors that are not a RequestException show no toast, and only code
                        // -10005 gets a toast of its own.
                        if (resLoadStatus.error is RequestException) {
                            when ((resLoadStatus.error as RequestException).code) {
                                -10005 -> {
                                    ToastUtil.showToast(R.string.str_null_network)
                                }
                                else -> {
                                    ToastUtil.showToast(R.string.str_app_download_fail)
                                }
                            }
                        }
                    }
                    // download succeeded
                    0 -> {
                        dismissProgressDialog()
                        val video = viewModel.getCurrentTaskPair()?.first
                        video?.apply {
                            val consumeTime = (SystemClock.elapsedRealtime() - startTime).div(1000)
                            // Downloads that take less than one whole second give 0 and are not
                            // reported as a success, although the picker is still opened.
                            if (consumeTime > 0L) {
                                val map = hashMapOf<String, String>().also {
                                    it["bgId"] = id.toString()
                                    it["country"] = Axis.getService(CommonService::class.java)?.getCountry().toString()
                                    it["sourceFrom"] = "TmpBgCategory"
                                    it["consumeTime"] = consumeTime.toString()
                                }
                                StatisticsManager.instance().onEvent("BgDownloadSuccess", "content", map)
                            }
                        }
                        // The picker's maximum duration is the video's duration in milliseconds,
                        // for example 15 becomes 15000, and falls back to 10 seconds when no video
                        // is known. Its result comes back to onActivityResult under request code
                        // 660.
                        openMediaPicker(this@TmpBgCategoryFragment, 660,
                            arrayOf("jpg", "jpeg", "png", "mp4"), true, 1000,
                            (video?.duration ?: 10) * 1000,
                            getString(R.string.tmp_add_one_photo_tips))
                    }

                    // download cancelled
                    4 -> {
                        dismissProgressDialog()
                        val video = viewModel.getCurrentTaskPair()?.first
                        video?.apply {
                            val consumeTime = (SystemClock.elapsedRealtime() - startTime).div(1000)
                            val map = hashMapOf<String, String>().also {
                                it["bgId"] = id.toString()
                                it["country"] = Axis.getService(CommonService::class.java)?.getCountry().toString()
                                it["sourceFrom"] = "TmpBgCategory"
                                it["consumeTime"] = consumeTime.toString()
                            }
                            StatisticsManager.instance().onEvent("BgDownloadCancel", "content", map)
                        }
                        ToastUtil.showCenterToast(R.string.str_app_cancel_down_material)
                    }
                }
            }
        })

        // Child clicks drive the make and cover actions, and load-more advances the page through
        // onLoadMore.
        adapter.setOnItemChildClickListener { adapter, view, position -> onItemChildClick(view, position) }
        adapter.setOnItemClickListener { adapter, view, position -> onItemClick(position) }
        adapter.setOnLoadMoreListener({ onLoadMore() }, null)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        GridItemDecoration(DensityUtil.dp2px(8f), 0).also {
            it.setHorizontalEdgeEnabled(true)
            it.setHalfSpacing(true)
            contentRecyclerView.addItemDecoration(it)
        }
        // Two columns with an 8 dp gap, with half spacing and horizontal edges enabled on the
        // decoration.
        contentRecyclerView.layoutManager = GridLayoutManager(activity, 2)
        adapter = TmpBgCategoryAdapter(activity)
        contentRecyclerView.adapter = adapter
        initStatusView()
    }

    /**
     * Progress never moves backward. After the start sets 10, a reported fraction of 0.05 gives 5,
     * so the bar stays at 10. Updates are dropped when the dialog is not showing or the fragment
     * is detached.
     */
    private fun setProgressValue(progress: Int) {
        progressDialog?.let {
            if (it.isShowing && activity != null && isAdded) {
                it.progress = max(it.progress, progress)
            }
        }
    }

    /**
     * Hands at most five items, starting at the first visible position, to the video manager as a
     * play list with autoplay turned off. Example: 12 items with first and last visible both 0
     * gives to = min(12, min(5, 5)) = 5, so subList(0, 5). With first 4 and last 9 of 20 items, to
     * = min(20, min(9, 9)) = 9, so subList(4, 9).
     */
    private fun preloadVisibleItems() {
        val startPos = contentRecyclerView.firstVisibleItemPosition()
        val endPos = contentRecyclerView.lastVisibleItemPosition()
        val list = adapter.data ?: return
        val size = list.size
        val defaultCount = 5
        val to = min(size, min(if (startPos == 0 && endPos == 0) {
            min(size, defaultCount)
        } else {
            endPos
        }, startPos + defaultCount))
        // Nothing is preloaded when no position is visible (-1) or the range is empty.
        if (startPos != -1 && to != -1 && startPos < to) {
            val playList = VodItemConverter.convert(list.subList(startPos, to))
            if (playList != null && playList.size > 0) {
                VodManager.instance().setAutoPlay(false)
                VodManager.instance().setPlayList(playList)
            }
        }
    }

    /**
     * Always asks for the current page; callers set page first.
     */
    private fun loadData() {
        viewModel.loadCategories(category?.type, page)
    }

    /**
     * For example, ids 3 and 7 become "3,7".
     */
    private fun joinIds(ids: List<Long>): String {
        return ids.joinToString(separator = ",")
    }

    private fun initExposureListener() {
        // The callback reads positions and emptiness straight from the live RecyclerView and
        // adapter, so the listener needs no copy of the data.
        exposureListener = RvExposureScrollListener(object : ExposureCallback {
            override fun firstVisiblePosition(): Int {
                return contentRecyclerView.firstVisibleItemPosition()
            }

            override fun lastVisiblePosition(): Int {
                return contentRecyclerView.lastVisibleItemPosition()
            }

            override fun isDataEmpty(): Boolean {
                return adapter.data.isNullOrEmpty()
            }
        })
        // Registered as a scroll listener next to the preload listener; it is released in
        // onDestroyView.
        contentRecyclerView.addOnScrollListener(exposureListener!!)
        exposureListener?.setExposureCallback { newPositionSet ->
            onExposureSetChanged(newPositionSet)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for the picker's request code 660 is handled; all other results
        // are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 660) {
            val resource = Axis.getService(IMediaPicker::class.java)?.parseImageResult(660, resultCode, data)
            val inputPath = resource?.uri?.path
            if (resource == null || inputPath == null) {
                return
            }
            // Both halves of the current task pair are needed: the video id and the downloaded
            // component's path make up the session config.
            val video = viewModel.getCurrentTaskPair()?.first
            val componentInfo = viewModel.getCurrentTaskPair()?.second
            val act = activity
            if (act == null || video == null || componentInfo == null) {
                return
            }
            // video resources use input type 2, everything else 1
            val inputType = if (resource.resourceType == 2) {
                2
            } else {
                1
            }
            // The template session gets one effect, the picked file, with the input type chosen
            // just above.
            val templateConfigBuilder = TemplateSessionConfig.Builder(video.id, componentInfo.path)
            templateConfigBuilder.addEffectConfig(
                EffectConfig.Builder()
                    .setInputPath(inputPath)
                    .setInputType(inputType)
                    .build()
            )
            TemplateMaker.launch(act, templateConfigBuilder.build())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        exposureListener?.release()
    }

    /**
     * Only single selection is requested. The given extensions are spread into the file-type
     * filter, and the picker's duration range uses the given minimum and maximum in milliseconds.
     */
    fun openMediaPicker(
        fragment: Fragment?,
        requestCode: Int,
        mediaFormat: Array<String>,
        allowMulti: Boolean,
        minDuration: Int,
        maxDuration: Int,
        title: String?
    ) {

        ResourceSelector.fromFragment(requireNotNull(fragment))
            .setType(3)
            .setShowCamera(false)
            .setRequestCode(requestCode)
            .setTitle(title)
            .setMultiSelect(false)
            .setDurationRange(minDuration, maxDuration)
            .setSelectableFilter(
                FileTypeSelectableFilter(
                    1,
                    *mediaFormat
                )
            )
            .start()
    }

    /**
     * An empty or null id list sends nothing and only writes a log line.
     */
    private fun reportExposure(tmpBgIds: List<Long>?, cid: String) {
        if (tmpBgIds == null || tmpBgIds.isEmpty()) {
            GourdLog.i("statisticExposure:return")
            return
        }
        // v1 carries the category id and v2 the comma-joined video ids.
        val map = StatisticUtil.joinParams(
            "v1", cid,
            "v2", joinIds(tmpBgIds)
        )

        GourdLog.i("statisticExposure:$map")
        StatisticsManager.instance().onEvent("BgVideoListItemExposure", map)
    }

    /**
     * The same event name and parameters are sent both to the statistics manager and, when
     * available, to the PHP statistics service.
     */
    private fun reportMakeClick(videoBean: TmpBgVideo) {

        val map = hashMapOf<String, String>().also {
            it["bgId"] = videoBean.id.toString()
            it["categoryId"] = category?.type ?: ""
            it["from"] = "bgVideoCover"
        }
        StatisticsManager.instance().onEvent("MakeTmpEffectClick", "", map)

        Axis.getService(PhpStatisticsService::class.java)
            ?.onEvent("MakeTmpEffectClick", map)
    }

    /**
     * The dialog is reused while it exists. Its message, zero progress and cancel listener are set
     * again on every show, and touching outside does not dismiss it.
     */
    private fun showProgressDialog() {
        val act = activity ?: return
        if (progressDialog == null) {
            progressDialog = CommonProgressDialog(act).also {
                it.setCanceledOnTouchOutside(false)
            }
        }
        progressDialog?.setMessage(R.string.str_component_try_loading)
        progressDialog?.progress = 0
        progressDialog?.setOnCancelListener { onDownloadCancelled(it) }
        progressDialog?.show()
    }

}
