/*
 * Shows online image categories as tabs over a ViewPager, and turns an image chosen in the view
 * model into a LocalResource that it hands to the parent fragment's callback. initView builds the
 * pager adapter only when the arguments carry a ResourceConfig. On first resume, initData calls
 * reload, which shows the loading state and asks the view model for categories. The category
 * observer then switches a lazily inflated status view between the loading, empty, error and
 * gallery states and fills the adapter.
 */
package com.dralavo.onlinegallery

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayoutEx
import com.dralavo.onlinegallery.bean.OnlineImage
import com.dralavo.onlinegallery.bean.OnlineImageCate
import com.dralavo.widget.MultiStatusView
import com.yy.bimodule.resourceselector.resource.FragmentCallback
import com.yy.bimodule.resourceselector.resource.FragmentExHolder
import com.yy.bimodule.resourceselector.resource.ResourceConfig
import com.yy.bimodule.resourceselector.resource.loader.LocalResource
import com.yy.bimodule.resourceselector.resource.loader.OnlineImageWrap
import com.dralavo.onlinegallery.bean.OnlineImageCateRsp
import response.NotificationResponse
import statistics.StatisticsManager

class OnlineGalleryFragment : LazyLoadDataFragment(), FragmentExHolder {

    private var resourceConfig: ResourceConfig? = null
    private var callback: FragmentCallback? = null
    /**
     * Scoped to this fragment and created on first access, so the view model and its data outlive
     * view recreation.
     */
    private val onlineGalleryViewModel: OnlineGalleryViewModel by lazy { ViewModelProviders.of(this).get(OnlineGalleryViewModel::class.java) }
    private var statusViewStub: ViewStub? = null
    private var statusView: MultiStatusView? = null
    private lateinit var onlineCateFragmentAdapter: OnlineCateFragmentAdapter

    override fun getCameraResItem(): LocalResource? = null

    override fun getRootLayoutId(): Int = R.layout.online_gallery_fragment

    override fun initView(savedInstanceState: Bundle?) {
        @Suppress("UNCHECKED_CAST")
        val data = if (arguments != null) {
            arguments?.getSerializable("config") as? ResourceConfig
        } else null
        // Stored even when null; the early return below then leaves the pager and the status stub
        // unset.
        resourceConfig = data
        if (data == null) return
        arguments?.getInt("request_code")

        // Kept so that the status view is inflated only on the first show call.
        statusViewStub = findViewById(R.id.contentStatusViewStub) as ViewStub?
        val fragmentManager = childFragmentManager
        onlineCateFragmentAdapter = OnlineCateFragmentAdapter(fragmentManager)
        onlineCateFragmentAdapter.resourceConfig = resourceConfig
        val contentVp = requireView().findViewById<ViewPager>(R.id.contentVp)
        contentVp.adapter = onlineCateFragmentAdapter
    }

    override fun initData() {
        super.initData()
        reload()
    }

    override fun initListener() {
        super.initListener()
        // The category observer is bound to the view lifecycle, so a recreated view gets a single
        // observer of its own.
        onlineGalleryViewModel.cateResult.observe(viewLifecycleOwner) { onCateListChanged(it) }
        val contentVp = requireView().findViewById<ViewPager>(R.id.contentVp)
        contentVp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // Positions match because the adapter's list was copied from this same response in
                // onCateListChanged.
                val cate = onlineGalleryViewModel.cateResult.value?.data?.list?.get(position)
                if (cate != null) {
                    reportCateClick(cate)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays null when the parent does not implement FragmentCallback, and image selections are
        // then ignored.
        callback = (parentFragment as? FragmentCallback)
        // Observed with the fragment as owner rather than the view, so it is registered once per
        // instance and keeps working across view recreation.
        onlineGalleryViewModel.image.observe(this) { onImageSelected(it) }
    }

    override fun onRestart() {
    }

    override fun resNoExitForMove(index: Int) {
    }

    private fun onCateListChanged(resp: NotificationResponse<OnlineImageCateRsp>?) {
        // A null response changes no state, including the loading indicator.
        if (resp == null) {
            return
        }
        when {
            resp.data != null -> {
                val size = resp.data?.list?.size ?: 0
                // Example: a response with three categories shows the gallery, gives the adapter a
                // copy of them, binds the tabs, reports the first category and selects page 0.
                if (size > 0) {
                    showGallery()
                    onlineCateFragmentAdapter.onlineCateList = resp.data?.list?.toList() ?: mutableListOf()
                    requireView().findViewById<TabLayoutEx>(R.id.tabLayout).setupWithViewPager(requireView().findViewById(R.id.contentVp), false)
                    // The first category is reported here directly because the listener reports
                    // only on page selection.
                    val cate = resp.data?.list?.get(0)
                    if (cate != null) {
                        reportCateClick(cate)
                    }
                    requireView().findViewById<ViewPager>(R.id.contentVp).currentItem = 0
                } else {
                    // An empty result shows the empty state only if nothing is displayed yet, so
                    // an earlier list stays visible.
                    if (onlineCateFragmentAdapter.onlineCateList.isEmpty()) {
                        showEmpty()
                    }
                }
            }
            else -> {
                // When data is null an earlier list also stays on screen, and the error state
                // appears only on an empty adapter.
                if (onlineCateFragmentAdapter.onlineCateList.isEmpty()) {
                    showError()
                }
            }
        }
    }

    /**
     * 上报在线包统计
     */
    private fun reportCateClick(cate: OnlineImageCate) {
        val param = HashMap<String, String>()
        // A missing name is reported as the literal text "null".
        param["name"] = cate.name ?: "null"
        param["category"] = cate.type
        StatisticsManager.getInstance().reportEvent("ImgLibraryTabClick", "", param)
    }

    private fun onImageSelected(image: OnlineImage?) {
        val resourceCallback = callback
        // Both the image and the parent callback are required; otherwise the selection is dropped.
        if (image != null && resourceCallback != null) {
            val onlineRes = LocalResource().apply {
                this.type = 1
                isFromOnline = true
            }
            val wrap: OnlineImageWrap
            // Only an image that is downloaded and has a non-empty path copies its path, length
            // and MIME type into the resource and gets 1 in the wrap; all other images get -1.
            if (image.hadDownload && !TextUtils.isEmpty(image.path)) {
                onlineRes.path = image.path
                onlineRes.fileLength = image.fileLength
                onlineRes.mimeType = image.mimeType
                wrap = OnlineImageWrap(image.id, image.thumb, image.url, 1, image.path)
            } else {
                wrap = OnlineImageWrap(image.id, image.thumb, image.url, -1, image.path)
            }

            onlineRes.onLineImage = wrap
            resourceCallback.onItemSelectorClick(onlineRes, 0, "")
        }
    }

    private fun showLoading() {
        if (statusView == null) {
            // A ViewStub can be inflated only once, so the cached statusView guards repeat calls;
            // if the stub is missing, statusView stays null and the block below is skipped.
            statusView = statusViewStub?.inflate() as MultiStatusView?
        }
        statusView?.run {
            status = 1
            visibility = View.VISIBLE
        }
    }

    private fun showError() {
        if (statusView == null) {
            statusView = statusViewStub?.inflate() as MultiStatusView?
        }
        statusView?.run {
            status = 2
            visibility = View.VISIBLE
        }
        requireView().findViewById<TabLayoutEx>(R.id.tabLayout).visibility = View.GONE
        // A click anywhere on the status view retries the load.
        statusView?.setOnClickListener { onErrorRetryClick(it) }
    }

    private fun showEmpty() {
        if (statusView == null) {
            statusView = statusViewStub?.inflate() as MultiStatusView?
        }
        statusView?.run {
            status = 0
            visibility = View.VISIBLE
        }
        requireView().findViewById<TabLayoutEx>(R.id.tabLayout).visibility = View.GONE
        // This listener replaces any error listener set earlier, so the retry follows the current
        // state.
        statusView?.setOnClickListener { onEmptyRetryClick(it) }
    }

    private fun showGallery() {
        if (statusView == null) {
            statusView = statusViewStub?.inflate() as MultiStatusView?
        }
        statusView?.run {
            visibility = View.GONE
        }
        requireView().findViewById<TabLayoutEx>(R.id.tabLayout).visibility = View.VISIBLE
    }

    private fun onErrorRetryClick(view: View) {
        reload()
    }

    private fun onEmptyRetryClick(view: View) {
        reload()
    }

    private fun reload() {
        // The loading state is shown first; the result arrives later through the cateResult
        // observer, which replaces it.
        showLoading()
        onlineGalleryViewModel.loadCates()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The stub inflated for this view is gone, so the next view must inflate its own status
        // view.
        statusView = null
    }
}
