/*
 * Shows one category of effects, picked by a type string, as a paged horizontal list inside a
 * parent fragment, and lets the user select, prepare fonts for and download its items. On creation
 * it reads the type from its arguments and gets an activity-scoped TemplateMakerViewModel plus two
 * view models scoped to the parent, the item one keyed by the type. initListener uses the adapter
 * and status view that initView creates, so it must run after initView. Page results set the
 * load-more state and the next pageNum, while download updates and the shared selected effect
 * redraw single rows through payloads. A click must pass ensureFontsReady before
 * handleEffectStatus either applies a downloaded effect or starts a download task.
 */
package com.dralavo.templatemaker.ui.effectpanel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.dralavo.onlinegallery.LazyLoadDataFragment
import com.dralavo.arch.repository.DataFrom
import com.dralavo.commonutil.util.ToastUtil
import com.dralavo.log.Logger
import com.dralavo.templatemaker.R
import com.ai.material.pro.bean.EffectItem
import com.dralavo.templatemaker.download.ComponentDownloadService
import com.ai.material.pro.ui.panel.download.FontManger
import com.dralavo.templatemaker.ui.TemplateMakerViewModel
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView
import com.dralavo.widget.MultiStatusView
import app.template.download.EffectDownloadTask2
import kotlinx.android.synthetic.main.fragment_tm_effect_item.*
import annotations.ComputedValue
import network.NetworkChecker
import tv.athena.core.axis.Axis

class TmEffectItemFragment : LazyLoadDataFragment() {
    private lateinit var tmEffectItemViewModel: TmEffectItemViewModel
    private lateinit var tmEffectMainViewModel: TmEffectMainViewModel
    private lateinit var tmEffectItemListAdapter: TmEffectItemListAdapter
    private var statusView: MultiStatusView? = null
    /**
     * Set in onCreate from the EXTRA_TYPE argument. It keys the item view model, is sent with
     * every page request and filters both selections and preset configs.
     */
    private var effectType: String = ""
    private lateinit var templateMakerViewModel: TemplateMakerViewModel

    private fun initStatusView() {
        // Inflated with no parent and handed to the adapter as its empty view. Status 1 is
        // loading, 0 normal and 2 error, as the comments here use them.
        statusView = LayoutInflater.from(activity).inflate(R.layout.tmp_effectitem_multi_status_view, null) as MultiStatusView
        statusView?.let { statusView ->
            statusView.setErrorText(R.string.app_load_material_info_failed)
            statusView.setEmptyText(R.string.app_empty_status)
            // 1: 加载中
            statusView.status = 1
            tmEffectItemListAdapter.setEmptyView(statusView)
        }
    }

    companion object Factory {

        @ComputedValue
        fun newInstance(type: String): TmEffectItemFragment {
            // The type goes into arguments rather than a field, so it is still there when the
            // system recreates the fragment.
            val fragment = TmEffectItemFragment()
            val bundle = Bundle()
            bundle.putString("EXTRA_TYPE", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getRootLayoutId(): Int = R.layout.fragment_tm_effect_item

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            effectType = it.getString("EXTRA_TYPE", "")
        }

        activity?.let {
            templateMakerViewModel = ViewModelProviders.of(it).get(TemplateMakerViewModel::class.java)
        }

        parentFragment?.let {
            // The key ends in the type, so each category under the same parent gets its own
            // TmEffectItemViewModel and keeps its pages. This only works when the fragment is
            // hosted in a parent fragment; otherwise these lateinit fields stay unset.
            tmEffectItemViewModel = ViewModelProviders.of(it).get("TmEffectItemFragment:${effectType}", TmEffectItemViewModel::class.java)
            tmEffectMainViewModel = ViewModelProviders.of(it).get(TmEffectMainViewModel::class.java)
        }
    }

    /**
     * 拿到view 之后开始初始化
     */
    override fun initView(savedInstanceState: Bundle?) {
        activity?.let {
            // Every line below uses the adapter, so the fragment must be attached to an activity
            // here.
            tmEffectItemListAdapter = TmEffectItemListAdapter(it)
        }
        // 设置加载更多视图
        tmEffectItemListAdapter.setLoadMoreView(SimpleLoadMoreView())
        tmEffectItemViewModel.setEffType(effectType)
        effectRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        effectRecyclerView.adapter = tmEffectItemListAdapter
        initStatusView()
    }

    override fun initListener() {
        // 点击状态视图重新请求当前页
        statusView?.setOnClickListener { tmEffectItemViewModel.loadEffectData(effectType, tmEffectItemViewModel.pageNum) }
        // 加载更多
        tmEffectItemListAdapter.setOnLoadMoreListener({ tmEffectItemViewModel.loadEffectData(effectType, tmEffectItemViewModel.pageNum) }, effectRecyclerView)

        tmEffectItemViewModel.effectList.observe(this, Observer {
            // Replaces the adapter's whole list with the view model's current list.
            tmEffectItemListAdapter.setNewData(it)
        })

        tmEffectItemViewModel.effectListResultRsp.observe(this, Observer {
            if (null == it) {
                return@Observer
            }
            val responce = it.data
            // This is the failure branch: no response, no payload or a negative code. A failed
            // cache read keeps the normal status so the rows already shown stay visible. A failed
            // network request shows the error view and a toast chosen by connectivity.
            if (responce == null || responce.data == null || responce.code < 0) {
                tmEffectItemListAdapter.loadMoreComplete()
                // 来自缓存的结果，显示正常状态
                if (it!!.requestFrom == DataFrom.Cache) {
                    // 0: 正常
                    statusView?.status = 0
                } else {
                    // 2: 出错
                    statusView?.status = 2
                    if (NetworkChecker.isNetworkAvailable(activity)) {
                        ToastUtil.showToast(R.string.str_null_data)
                    } else { //无网络
                        ToastUtil.showToast(R.string.str_null_network)
                    }
                }
                return@Observer
            }
            val data = responce.data
            Logger.d("TmEffectItemFragment", "page:${data?.page},data.totalPageCount:${data?.totalPageCount}")
            // Paging ends when the last page is reached or a page comes back empty. Example: page
            // 3 of 3 calls loadMoreEnd. Page 1 of 3 with items calls loadMoreComplete and sets
            // pageNum to 2.
            if (data != null && !(data.page < data.totalPageCount && data.list?.isNotEmpty() == true)) {
                tmEffectItemListAdapter.loadMoreEnd()
            } else {
                tmEffectItemListAdapter.loadMoreComplete()
                if (data != null) {
                    tmEffectItemViewModel.pageNum = data.page + 1
                }
            }

            statusView?.status = 0
        })

        // This observer is not tied to the lifecycle, so onDestroyView must remove it.
        tmEffectItemViewModel.effectUpdate
            .observeForever(effectUpdateObserver)

        templateMakerViewModel.selectedEffect.observe(this, selectedEffectObserver)

        tmEffectItemListAdapter.setOnItemClickListener { adapter, view, i ->
            val effectItem: EffectItem? = tmEffectItemListAdapter.getItem(i)
            effectItem?.let {
                // When a font is still loading, the click stops here; the item has already been
                // stored as the selected effect.
                if (ensureFontsReady(it)) {
                    handleEffectStatus(it)
                }
            }
        }
    }

    private fun handleEffectStatus(effectItem: EffectItem) {
        // Status 1 applies the effect, and -1 or 2 start a download after setting status to 0. Any
        // other status, including 0 while a download runs, makes a click do nothing.
        when (effectItem.status) {
            1 -> {
                // 下载成功，需要检查下载的文件是否完整
                if (effectItem.effectZipPath != null) {
                    tmEffectMainViewModel.selectedEffect = effectItem
                    templateMakerViewModel.effectToApply.value = effectItem
                } else {
                    // With no zip path, the status falls back to 2, so the next click downloads
                    // again.
                    effectItem.status = 2
                }
                return
            }

            -1,
            2 -> {
                // start download
                effectItem.status = 0
                tmEffectMainViewModel.selectedEffect = effectItem
                val downloadService = Axis.getService(ComponentDownloadService::class.java)
                downloadService?.startTask(EffectDownloadTask2(effectItem))
            }
        }
    }

    private fun ensureFontsReady(effectItem: EffectItem): Boolean {
        // fontStatus 1 passes at once. For -1 or 2, only the first input's font is checked. If
        // loadFontForEffect reports loading, false is returned and the click waits. Any other
        // value passes without touching the selection.
        when (effectItem.fontStatus) {
            1 -> {
                tmEffectMainViewModel.selectedEffect = effectItem
                return true
            }

            -1,
            2 -> {
                val inputBean = effectItem.inputList?.firstOrNull()
                if (inputBean != null && FontManger.needDownloadFont(inputBean.fontName)) {
                    val loading = tmEffectMainViewModel.loadFontForEffect(effectItem);
                    if (loading) {
                        tmEffectMainViewModel.selectedEffect = effectItem
                        return false
                    }
                }

                // Once the font is present or needs no loading, fontStatus is set to 1 and the item
                // goes on to its download status.
                effectItem.fontStatus = 1
                tmEffectMainViewModel.selectedEffect = effectItem
                return true
            }

            else -> return true
        }
    }

    // 刷新对应条目的下载状态
    private val effectUpdateObserver = Observer<EffectItem?> {
        if (it == null) {
            return@Observer
        }
        val tmEffectItemListAdapter = this@TmEffectItemFragment.tmEffectItemListAdapter
        // Rows match on both id and type, since ids alone may repeat across types. The payload
        // lets the adapter refresh only the status part of the row.
        val pos = tmEffectItemListAdapter.data.indexOfFirst { effectItem ->
            effectItem.id == it.id && effectItem.type == it.type
        }
        if (pos != -1) {
            val payloads = hashMapOf("PAYLOAD_EVENT" to "event_status")
            tmEffectItemListAdapter.notifyItemChanged(pos, payloads)
        }
    }

    private var selectedEffectObserver = Observer<EffectItem> { item ->
        if (item != null && item.effType != effectType && item.id != 0) {
            return@Observer
        }

        val tmEffectItemListAdapter = this@TmEffectItemFragment.tmEffectItemListAdapter
        val prevItem = tmEffectItemListAdapter.getSelectedItem()
        // Selecting the item that is already selected, or null twice, changes nothing.
        if (prevItem?.id == item?.id && prevItem?.effType == item?.effType) {
            return@Observer
        }

        // 处理上次相应内容
        if (null != prevItem) {
            val payloads = hashMapOf("PAYLOAD_EVENT" to "event_sel", "PAYLOAD_PARAM" to false)
            // indexOf relies on equals, so the previous item must still be in the adapter's data.
            val pos = tmEffectItemListAdapter.getData().indexOf(prevItem)
            tmEffectItemListAdapter.notifyItemChanged(pos, payloads)
        }

        // 刷新当前item的选中状态并获取到position
        if (item != null) {
            val payloads = hashMapOf("PAYLOAD_EVENT" to "event_sel", "PAYLOAD_PARAM" to true)
            val pos = tmEffectItemListAdapter.getData().indexOf(item)
            tmEffectItemListAdapter.notifyItemChanged(pos, payloads)
            // 滑动到选中位置
            effectRecyclerView.scrollToPosition(Math.max(0, pos))
        }

        // Stored last, because the code above needs the previous selection.
        tmEffectItemListAdapter.setSelectedItem(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.d("TmEffectItemFragment", "onViewCreated:$effectType")
    }

    override fun initData() {
        // Items already present in the template's effect configs are placed in the list first,
        // before the first network page is requested.
        tmEffectItemViewModel.initFirstList(collectEffectItems())
        statusView?.status = 1
        //请求模板列表
        tmEffectItemViewModel.loadEffectData(effectType, tmEffectItemViewModel.pageNum)
    }

    private fun collectEffectItems(): List<EffectItem> {
        val list = mutableListOf<EffectItem>()
        // getEffectConfigs may return null, which leaves the list empty. Only items with a
        // positive id and this type are kept, and duplicates are dropped by equals.
        templateMakerViewModel.getEffectConfigs()?.apply {
            this.forEach { cfg ->
                val id = cfg?.item?.id ?: 0
                if (id > 0
                    && cfg?.item?.effType == effectType
                    && !list.contains(cfg.item!!)
                ) {
                    list.add(cfg.item!!)
                }
            }
        }
        return list
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.d("TmEffectItemFragment", "onDestroy:$effectType")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing the observeForever observer here stops it from keeping the destroyed view's
        // adapter alive and updating it.
        tmEffectItemViewModel.effectUpdate.removeObserver(effectUpdateObserver)
        Logger.d("TmEffectItemFragment", "onDestroyView:$effectType")
    }

}
