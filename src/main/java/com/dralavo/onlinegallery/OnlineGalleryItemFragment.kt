/*
 * Shows one category of online images as a paged grid and hands the tapped image to the parent
 * fragment's shared OnlineGalleryViewModel. onCreate reads the category and binds that shared
 * model, initView builds the adapter, grid and status view, and initListener wires retry,
 * load-more, item clicks and the LiveData observer. Every request goes through
 * OnlineGalleryItemViewModel.loadGalleryList with the view model's pageNum, which the observer
 * moves forward after each page that is not the last. initListener needs galleryItemListAdapter,
 * which only initView assigns.
 */
package com.dralavo.onlinegallery

import android.os.Bundle
import android.view.LayoutInflater
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dralavo.arch.repository.DataFrom
import com.dralavo.commonutil.util.DensityUtil
import com.dralavo.commonutil.util.ToastUtil
import com.dralavo.log.Logger
import com.dralavo.onlinegallery.bean.OnlineImageCate
import com.dralavo.widget.MultiStatusView
import com.bi.baseui.recyclerview.GridItemDecoration
import com.yy.bimodule.resourceselector.resource.ResourceConfig
import network.NetworkChecker
import statistics.StatisticsManager

class OnlineGalleryItemFragment : LazyLoadDataFragment() {

    private val layoutId = R.layout.online_gallery_item_fragment

    /**
     * Scoped to the parent fragment and set in onCreate only when one exists; item clicks write
     * the chosen image into it.
     */
    private lateinit var galleryViewModel: OnlineGalleryViewModel

    /**
     * Created by initStatusView and used as the adapter's empty view; until then the null-checked
     * calls in initData and the observer do nothing.
     */
    private var statusView: MultiStatusView? = null

    /**
     * Assigned only in initView, and only when config is present and galleryRv has no adapter yet;
     * initListener reads it and so depends on that branch having run.
     */
    private lateinit var galleryItemListAdapter: OnlineGalleryItemListAdapter

    /**
     * Read from the "extra_category" argument in onCreate; its type selects the list to load, and
     * a null type skips every request.
     */
    var category: OnlineImageCate? = null

    var config: ResourceConfig? = null

    /**
     * Scoped to this fragment rather than its view, so pageNum, imageList and the last response
     * outlive onDestroyView.
     */
    private val galleryItemViewModel by lazy {
        ViewModelProviders.of(this).get(OnlineGalleryItemViewModel::class.java)
    }

    override fun getRootLayoutId() = layoutId

    override fun initData() {
        super.initData()
        statusView?.status = 1
        category?.type?.let {
            // Requests pageNum, which is 1 on a new view model and the next unseen page when
            // earlier pages are already held.
            galleryItemViewModel.loadGalleryList(it, galleryItemViewModel.pageNum)
        }
    }

    override fun initListener() {
        super.initListener()
        // Tapping the status view retries with the current pageNum; pageNum only advances on
        // success, so a failed page is requested again.
        statusView?.setOnClickListener {
            category?.type?.let {
                galleryItemViewModel.loadGalleryList(it, galleryItemViewModel.pageNum)
            }
        }

        // Load-more asks for pageNum, which the observer has already set to the page after the
        // last one shown.
        galleryItemListAdapter.setOnLoadMoreListener( {
            category?.type?.let {
                galleryItemViewModel.loadGalleryList(it, galleryItemViewModel.pageNum)
            }
        }, requireView().findViewById<RecyclerView>(R.id.galleryRv))

        galleryItemViewModel.galleryLiveData.observe(viewLifecycleOwner) { galleryRes ->
            galleryRes ?: return@observe

            val data = galleryRes.data
            // A missing body and any negative code both take this branch; -10008 is the code the
            // view model builds when the server sent no data.
            if (data == null || data.code == -10008 || data.code < 0) {
                galleryItemListAdapter.loadMoreComplete()
                // A failed cached result only changes the status view; toasts are shown only for
                // results from other sources.
                if (galleryRes.from == DataFrom.Cache) {
                    statusView?.status = 0
                } else {
                    statusView?.status = 2
                    if (NetworkChecker.isNetworkAvailable(activity)) {
                        // With network available, the empty-data toast appears only while the list
                        // is still empty, so a failed later page stays silent.
                        if (galleryItemListAdapter.data.size == 0) {
                            ToastUtil.showToast(R.string.str_null_data)
                        }
                    } else {
                        ToastUtil.showToast(R.string.str_null_network)
                    }
                }
                return@observe
            }

            Logger.i("OnlineGalleryItemFragment", "type: ${category?.type} page:${data.pageData?.page},data.totalPageCount:${data.pageData?.totalPageCount}")

            // Example: page 3 of totalPageCount 3, or an empty list, ends paging; page 1 of 3
            // keeps it open and sets pageNum to 2. Missing pageData compares 0 >= 0 and also ends
            // paging.
            if ((data.pageData?.page ?: 0) >= (data.pageData?.totalPageCount ?: 0)
                    || data.pageData?.list?.isEmpty() == true) {
                galleryItemListAdapter.loadMoreEnd()
            } else {
                galleryItemListAdapter.loadMoreComplete()
                data.pageData?.let {
                    galleryItemViewModel.pageNum = it.page + 1
                }
            }

            data.pageData?.let {
                // A null or empty list becomes an empty ArrayList, so setNewData and addData
                // always receive a list.
                val list = if (!it.list.isNullOrEmpty()) it.list else ArrayList()
                // After onDestroyView has marked the view model released, the next response is not
                // put into the adapter and only clears the flag.
                if (galleryItemViewModel.isReleased) {
                    galleryItemViewModel.isReleased = false
                } else if (it.page == 1) {
                    galleryItemListAdapter.setNewData(list)
                } else {
                    galleryItemListAdapter.addData(list!!)
                }
            }
        }

        galleryItemListAdapter.setOnItemClickListener { adapter, view, position ->
            galleryItemListAdapter.getItem(position)?.let {
                galleryViewModel.image.value = it
                val map = HashMap<String, String>()
                // Missing category type or name is logged as "null".
                map["category"] = category?.type ?: "null"
                map["name"] = category?.name ?: "null"
                StatisticsManager.getInstance().onEvent("ImgLibraryItemClick", "", map)
            }

        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        this.config = if (arguments != null) {
            arguments?.getSerializable("key_config") as? ResourceConfig
        } else null

        // Without a config, no adapter or status view is built.
        val config = this.config ?: return

        val galleryRv = requireView().findViewById<RecyclerView>(R.id.galleryRv)
        // Setup runs only while galleryRv has no adapter, so the decoration and status view are
        // added once per RecyclerView.
        if (galleryRv.adapter == null) {
            galleryItemListAdapter = OnlineGalleryItemListAdapter(activity)
            galleryItemListAdapter.bindToRecyclerView(galleryRv)
            galleryRv.layoutManager = GridLayoutManager(activity, config.spanCount)
            // Items are separated by a 2dp gap, with the outer vertical and horizontal edges left
            // without spacing.
            val gridItemDecoration = GridItemDecoration(DensityUtil.dp2px(2f), 0)
            gridItemDecoration.setVerticalEdgeEnabled(false)
            gridItemDecoration.setHorizontalEdgeEnabled(false)
            galleryRv.addItemDecoration(gridItemDecoration)
            galleryRv.adapter = galleryItemListAdapter
            initStatusView()
        }

        // A rebuilt view whose last held response already reached totalPageCount starts with
        // load-more ended.
        if (galleryItemViewModel.isLastPage) {
            galleryItemListAdapter.loadMoreEnd()
        }
    }

    fun initStatusView() {
        // Inflated without a parent and cast to MultiStatusView, so the layout's root must be that
        // view.
        val inflate = LayoutInflater.from(activity).inflate(R.layout.include_multi_status_view, null)
        statusView = inflate as MultiStatusView
        statusView?.let {
            it.setErrorText(R.string.app_load_material_info_failed)
            it.setEmptyText(R.string.app_empty_status)
            it.status = 1
            // As the empty view it is shown while the adapter holds no items.
            galleryItemListAdapter.emptyView = it
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            category = it.getSerializable("extra_category") as OnlineImageCate?
        }
        parentFragment?.let {
            galleryViewModel = ViewModelProviders.of(it).get(OnlineGalleryViewModel::class.java)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only sets the view model's isReleased flag; the loaded pages and pageNum stay.
        galleryItemViewModel.release()
    }

    companion object {

        @JvmStatic
        fun newInstance(cate: OnlineImageCate, config: ResourceConfig?): OnlineGalleryItemFragment {
            val fragment = OnlineGalleryItemFragment()
            fragment.arguments = Bundle().apply {
                putSerializable("key_config", config)
                putSerializable("extra_category", cate)
            }
            return fragment
        }
    }
}
