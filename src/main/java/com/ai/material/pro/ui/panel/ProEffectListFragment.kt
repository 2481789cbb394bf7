/*
 * Shows one effect category as a paged five-column grid, downloads a tapped effect and its custom
 * font, and asks the shared editing view model to apply or remove effects. Page results, download
 * progress and add or remove outcomes arrive through LiveData observers registered in
 * initListener, and each one refreshes single adapter rows through payload maps.
 * tmpAddEffectItemList and effectAdding are the shared state: the list holds the wrappers this
 * category has added so they can be removed later, and effectAdding blocks a new add until an add
 * result or an outside removal clears it. Single-action categories (actionType 1) remove the
 * earlier effect before asking for the new one, while stackable categories add directly.
 */
package com.ai.material.pro.ui.panel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.ai.material.pro.bean.EffectCategory
import com.ai.material.pro.bean.EffectContext
import com.ai.material.pro.bean.EffectItem
import com.ai.material.pro.bean.EffectWrapper
import com.ai.material.pro.ui.LiveDataResumedObserver
import com.ai.material.pro.ui.ProBaseFragment
import com.ai.material.pro.ui.ProVideoEditViewModel
import com.ai.material.pro.ui.panel.download.EffectDownloadTask
import com.ai.material.pro.ui.panel.download.FontManger
import com.ai.material.pro.ui.panel.download.ProDownloadService
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.pojo.InputBean
import com.bi.baseui.recyclerview.GridItemDecoration
import com.dralavo.commonutil.util.DensityUtil
import com.ai.material.proeditor.R
import kotlinx.android.synthetic.main.material_pro_fragment_effect_content.*
import app.log2.LogFacade
import network.NetworkChecker

class ProEffectListFragment : ProBaseFragment() {

    /**
     * Activity-scoped view model shared with the editor; clicks are posted to it and add and
     * remove results come back from it.
     */
    private val proEffectViewModel by activityViewModels<ProVideoEditViewModel>()
    /**
     * Activity-scoped cache of the last single-action wrapper for each category type, used when
     * tmpAddEffectItemList is empty.
     */
    private val effectCateViewModel by activityViewModels<ProEffectMainViewModel>()

    /**
     * Read from the arguments in onCreate; if it is absent, its type is null and the list loads
     * are made with a null type.
     */
    private var effectCate: EffectCategory? = null
    /**
     * Wrappers this page has added: a single-action add resets it to one entry, and a stackable
     * add appends to it.
     */
    private var tmpAddEffectItemList = ArrayList<EffectWrapper>()
    private var effectAdding: Boolean = false
    /**
     * One-shot callback for a removal started from this page; the removeEffectsResult observer
     * calls it once and then nulls it, so only one such removal can be pending.
     */
    private var tmpEffectRemoveObserver: Observer<List<EffectWrapper>?>? = null

    /**
     * 当前点击选中下载的特效，点击后未下载完就切换了，那么以此为基准，
     * 特效下载完成时，查看是否是点击的这个，如果是，那么不再查新的，
     * 否则，点击的为新的，那么会去查看新的下载
     */
    private var currClickEffectItem: EffectItem? = null

    /**
     * Scoped to this fragment, so each category page keeps its own pageNum.
     */
    private val effectListViewModel by lazy {
        ViewModelProvider(this).get(ProEffectListViewModel::class.java)
    }

    private val effectListAdapter by lazy {
        // Cell width for five columns with six gaps, the two edges included; at density 3 on a
        // 1080 px screen the gap is 60 px, so (1080 - 60 * 6) / 5 = 144 px.
        val width = (DensityUtil.getScreenWidth() - DensityUtil.dip2px(SPAN_SPACE_DP) * (SPAN_COUNT + 1)) / SPAN_COUNT
        return@lazy ProEffectListAdapter(activity, width)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return ServiceLocator.getInstance().getLayoutInflater(this)
            .inflate(R.layout.material_pro_fragment_effect_content, container, false)
    }

    /**
     * initView attaches the adapter and hands effectCate to the list view model before initData
     * starts the first load.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initView()
        initListener()
        initData(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            effectCate = getSerializable(EXTRA_EFFECT_CATEGORY) as EffectCategory?
        }
    }

    private fun initData(savedInstanceState: Bundle?) {
        // The same call serves load-more, and pageNum is moved forward only by the result
        // observer.
        effectListViewModel.loadEffectList(effectCate?.type, effectListViewModel.pageNum)
    }

    private fun initListener() {
        effectListAdapter.setOnLoadMoreListener({
            effectListViewModel.loadEffectList(effectCate?.type, effectListViewModel.pageNum)
        }, contentRv)

        effectListViewModel.effectListResultRsp.observeBy {
            if (!this@ProEffectListFragment.isAdded || it == null) return@observeBy
            // A result counts as success only with non-null data and a code of zero or more; page
            // 1 replaces the rows and later pages append.
            if (it.data != null && it.code >= 0) {
                // 获取到了更新
                LogFacade.debug(TAG, "page:${it.page},data.totalPageCount:${it.totalPageCount}")
                // 判断页
                it.data?.let { list ->
                    if (it.page == 1) {
                        effectListAdapter.setNewData(list)
                    } else {
                        effectListAdapter.addData(list)
                    }
                }
                // For example, page 2 of 3 with items sets pageNum to 3, while an empty page ends
                // paging even if totalPageCount says there are more.
                if (it.page < it.totalPageCount && it.data?.isNotEmpty() == true) {
                    // 还有下一页
                    effectListAdapter.loadMoreComplete()
                    effectListViewModel.pageNum = it.page + 1
                } else {
                    effectListAdapter.loadMoreEnd()
                }
            } else
                run {
                    // On failure pageNum stays the same, so the next load-more asks for the same
                    // page again; a toast is shown only for network results.
                    effectListAdapter.loadMoreComplete()
                    if (it.isFromNet) {
                        if (NetworkChecker.isNetworkAvailable(activity)) {
                            ServiceLocator.getInstance().getToastService().showToast(R.string.video_editor_no_data)
                        } else {
                            ServiceLocator.getInstance().getToastService().showToast(R.string.video_editor_network_error)
                        }
                    }
                }
        }

        effectListAdapter.setOnItemClickListener { adapter, view, position ->
            val effectItem: EffectItem? = effectListAdapter.getItem(position)
            if (effectItem != null) {
                currClickEffectItem = effectItem
                // The id -1 cell removes what this category has applied instead of adding
                // anything.
                if (effectItem.id == -1) {
                    //取消 remove
                    clearPreviewEffect(effectItem)
                } else {
                    // The effect download is checked only when checkFontLoadStatus did not start a
                    // font download.
                    if (checkFontLoadStatus(effectItem)) {
                        checkEffectLoadStatus(effectItem)
                    }
                }
            }
        }

        effectListViewModel.effectUpdate.observeBy {
            val data = effectListAdapter.data
            val idx = if (!data.isNullOrEmpty()) {
                // A row matches only when both id and type are equal.
                data.indexOfFirst { item -> item.id == it?.id && it?.type == item.type }
            } else {
                -1
            }
            if (idx != -1) {
                val map = HashMap<String, Any>()
                map["PAYLOAD_EVENT"] = "event_status"
                effectListAdapter.notifyItemChanged(idx, map)
            }
            val currClickEffectResource = currClickEffectItem
            // Only the item clicked last is applied when its download completes (status 1 with a
            // zip path); earlier clicks just redraw their rows.
            if (currClickEffectResource != null
                && currClickEffectResource == it
                && it.status == 1
                && it.effectZipPath != null
            ) {
                // 下载完成直接回调
                setEffectClickResult(it)
            }
        }

        proEffectViewModel.addEffectResult.observeBy(
            object : LiveDataResumedObserver<EffectContext?>(this@ProEffectListFragment) {
                override fun onResumeChanged(result: EffectContext?) {
                    // Cleared by every add result, including results for other categories, so the
                    // next click can go ahead.
                    effectAdding = false
                    val item = result?.config?.item
                    if (result != null
                        && item != null
                        && (item.effType == effectCate?.type || item.id == 0)
                    ) {
                        clearSelectStatus(effectListAdapter.getSelectEffectItem())
                        setItemSelectStatus(item)

                        // An actionType of 2 stacks; any other value replaces, and that path needs
                        // effectCate and its type to be non-null.
                        if (item.actionType == 2) {
                            //叠加的，加到列表中去，后面一起删除
                            tmpAddEffectItemList.add(result.wrapper)
                        } else {
                            //单次的先清空之前添加的
                            tmpAddEffectItemList.clear()
                            //在添加最新这个
                            tmpAddEffectItemList.add(result.wrapper)
                            effectCateViewModel.saveSingleActionEffectItem(
                                effectCate!!.type!!, result.wrapper
                            )
                        }
                    }
                }
            })

        proEffectViewModel.removeEffectsResult.observeBy(
            object : LiveDataResumedObserver<List<EffectWrapper>?>(this@ProEffectListFragment) {
                override fun onResumeChanged(result: List<EffectWrapper>?) {
                    // A removal started here goes to its own callback and skips the syncing below.
                    if (tmpEffectRemoveObserver != null) {
                        tmpEffectRemoveObserver?.onChanged(result)
                        tmpEffectRemoveObserver = null
                    } else {
                        // 不是本页面发起的删除，同步已添加列表和选中状态
                        effectAdding = false
                        result?.forEach {
                            tmpAddEffectItemList.remove(it)
                        }
                        effectCate?.run {
                            if (type != null) {
                                // Only single-action categories keep a cached wrapper, so only
                                // they clear it.
                                if (actionType == 1) {
                                    effectCateViewModel.removeSingleActionEffectItem(type!!)
                                }
                            }
                        }

                        clearSelectStatus(effectListAdapter.getSelectEffectItem())
                        setItemSelectStatus(null)
                    }
                }
            })

        // A selection made in the editor moves the highlight to that item, and a null clears it.
        proEffectViewModel.editEffectSelectResult.observe(viewLifecycleOwner) {
            clearSelectStatus(effectListAdapter.getSelectEffectItem())
            setItemSelectStatus(it)
        }
    }

    /**
     * Returns false only when the item uses a custom font (fontStatus -1 or 2), the first input's
     * font needs downloading, and that download was started.
     */
    private fun checkFontLoadStatus(effectItem: EffectItem): Boolean {
        var bReturn = true

        if (effectItem.fontStatus == -1 || effectItem.fontStatus == 2) {
            // 如果使用了字体，且使用的是自定义字体文字，那么需要判断字体是否已经下载
            val bean: InputBean? = effectItem.inputList?.let {
                if (it.size > 0) {
                    it[0]
                } else {
                    null
                }
            }

            if (bean != null
                && FontManger.needDownloadFont(bean?.fontName)
                && effectListViewModel.getFontUrlAndDownload(effectItem)
            ) {
                // 需要下载，不再继续走下面的下载逻辑，结果在回调中处理
                bReturn = false
            }
        }

        return bReturn
    }

    private fun checkEffectLoadStatus(effectItem: EffectItem) {
        // A null status does nothing; status 0 is set when a task starts, so tapping an item that
        // is downloading does nothing.
        effectItem.status?.let { status ->
            if (1 == status) {
                if (effectItem.effectZipPath != null) {
                    // 已下载，处理结果
                    setEffectClickResult(effectItem)
                } else {
                    // 没有 zip 包的 path，标记为下载失败，下次点击时重新下载
                    effectItem.status = 2
                }
            }

            // status is the value captured before the first branch, so an item just changed from 1
            // to 2 waits for the next click before it downloads again.
            if (-1 == status || 2 == status) {
                effectItem.status = 0
                ProDownloadService.startTask(EffectDownloadTask(effectItem))
            }
        }
    }

    private fun clearPreviewEffect(effectItem: EffectItem) {
        // A snapshot, so the count check in the callback is made against the list that was sent
        // for removal.
        val effectWrapperList = ArrayList<EffectWrapper>()
        effectWrapperList.addAll(tmpAddEffectItemList)
        // 如果列表为空，从数据缓存中获取一次
        if (effectWrapperList.size == 0) {
            effectCate?.run {
                this.type?.let { key ->
                    val effectItemUnSaved = effectCateViewModel.getSingleActionEffectByType(key)
                    effectItemUnSaved?.run {
                        effectWrapperList.add(this)
                    }
                }
            }
        }

        if (effectWrapperList.size > 0) {
            removeEffectList(effectWrapperList) {
                LogFacade.info(TAG, "removeEffects callback 2")
                // The state is reset only when every wrapper sent was removed; a partial removal
                // leaves the selection and the list as they were.
                if (it != null && it.size == effectWrapperList.size) {
                    LogFacade.info(TAG, "removeEffects success 2")
                    tmpAddEffectItemList.clear()
                    effectCate?.run {
                        this.type?.let { key ->
                            effectCateViewModel.removeSingleActionEffectItem(key)
                        }
                    }
                    clearSelectStatus(effectListAdapter.getSelectEffectItem())
                    setItemSelectStatus(null)
                }
            }
        }
    }

    private fun setEffectClickResult(effectItem: EffectItem) {
        // The click is dropped, not queued.
        if (effectAdding) {
            // 此处上次特效正在添加中，等下次
            return
        }
        if (effectCate?.actionType == 1) {
            // 已经是选中的，不重复添加
            if (effectListAdapter.getSelectEffectItem() == effectItem) {
                return
            }

            // 清除上一个，添加这个，因为是单次效果的
            val effectWrapperList = ArrayList<EffectWrapper>()
            if (tmpAddEffectItemList.size > 0) {
                effectWrapperList.addAll(tmpAddEffectItemList)
            }
            // 如果列表为空，从数据缓存中获取一次
            if (effectWrapperList.size == 0) {
                val effectItemUnSaved =
                    effectCateViewModel.getSingleActionEffectByType(effectItem.effType)
                effectItemUnSaved?.run {
                    effectWrapperList.add(this)
                }
            }
            if (effectWrapperList.size > 0) {
                removeEffectList(effectWrapperList) {
                    LogFacade.info(TAG, "removeEffects callback")
                    // The new effect is asked for only after every earlier one is confirmed
                    // removed.
                    if (it != null && it.size == effectWrapperList.size) {
                        LogFacade.info(TAG, "removeEffects success")
                        effectAdding = true
                        proEffectViewModel.effectItemClickResult.value = effectItem
                    }
                }
            } else {
                effectAdding = true
                proEffectViewModel.effectItemClickResult.value = effectItem
            }
        } else {
            //可以叠加的，直接添加进去
            effectAdding = true
            proEffectViewModel.effectItemClickResult.value = effectItem
        }
    }

    private fun removeEffectList(
        effectWrapperList: List<EffectWrapper>,
        tmpEffectRemoveObserver: Observer<List<EffectWrapper>?>
    ) {
        // Stored before removeEffects is called, so the result observer finds the callback when
        // the result arrives.
        this.tmpEffectRemoveObserver = tmpEffectRemoveObserver
        proEffectViewModel.removeEffects(effectWrapperList)
    }

    private fun clearSelectStatus(item: EffectItem?) {
        if (item == null) return
        val map = HashMap<String, Any?>()
        map["PAYLOAD_EVENT"] = "event_sel"
        map["PAYLOAD_PARAM"] = false
        // indexOf relies on EffectItem equality to find the row.
        val index = effectListAdapter.data.indexOf(item)
        effectListAdapter.notifyItemChanged(index, map)
    }

    private fun setItemSelectStatus(item: EffectItem?) {
        if (item != null) {
            val map = HashMap<String, Any?>()
            map["PAYLOAD_EVENT"] = "event_sel"
            map["PAYLOAD_PARAM"] = true
            val index = effectListAdapter.data.indexOf(item)
            effectListAdapter.notifyItemChanged(index, map)
            // max guards the scroll when the item is not in the list and indexOf returns -1.
            contentRv.smoothScrollToPosition(Math.max(0, index))
        }
        // Always updated, so passing null clears the adapter's selection.
        effectListAdapter.setSelectEffectItem(item)
    }

    private fun initView() {
        // Uses the same gap as the width in effectListAdapter; with edges on, that gives the
        // SPAN_COUNT + 1 gaps.
        val itemDecoration = GridItemDecoration(DensityUtil.dip2px(SPAN_SPACE_DP), 0)
        itemDecoration.setHorizontalEdgeEnabled(true)
        itemDecoration.setVerticalEdgeEnabled(true)
        contentRv.addItemDecoration(itemDecoration)
        contentRv.layoutManager = GridLayoutManager(activity, SPAN_COUNT)
        contentRv.adapter = effectListAdapter
        effectListViewModel.effectCate = effectCate
    }

    /**
     * Reports true at once when nothing has been added; otherwise true only when the removal
     * returns as many wrappers as tmpAddEffectItemList holds when the callback runs. The list
     * itself is not cleared here.
     */
    fun clearEffects(observer: Observer<Boolean>) {
        if (tmpAddEffectItemList.size > 0) {
            removeEffectList(tmpAddEffectItemList) {
                LogFacade.info(TAG, "removeEffects callback 3")
                // 返回的数量与已添加的数量相同，表示清理成功
                if (it != null && it.size == tmpAddEffectItemList.size) {
                    LogFacade.info(TAG, "removeEffects success 3")
                    observer.onChanged(true)
                } else {
                    observer.onChanged(false)
                }
            }
        } else {
            observer.onChanged(true)
        }
    }

    /**
     * True while this page still tracks at least one added wrapper.
     */
    fun hasAdded(): Boolean {
        return tmpAddEffectItemList.size > 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "ProEffectContentFragment"
        private const val EXTRA_EFFECT_CATEGORY = "EXTRA_effect_category"
        private const val SPAN_COUNT = 5
        private const val SPAN_SPACE_DP = 20f

        /**
         * The category goes in as a Serializable argument and is read back in onCreate.
         */
        @JvmStatic
        fun newInstance(effectCate: EffectCategory): ProEffectListFragment {
            val listFragment = ProEffectListFragment()
            val argument = Bundle()
            argument.putSerializable(EXTRA_EFFECT_CATEGORY, effectCate)
            listFragment.arguments = argument
            return listFragment
        }
    }

}
