/*
 * Keeps the paged effect list for one category and mirrors effect-zip and font download progress
 * into LiveData. loadEffectList fetches a page on the IO dispatcher. processEffectListRsp then
 * drops ids already shown, sets each item's font and download status, and adds a placeholder on
 * page 1. The merged list goes to effectList and the page result to effectListResultRsp.
 * initFirstList seeds sameFirstList, which a non-null page-1 result keeps at the front.
 * ProDownloadService callbacks look up the matching item in effectList, change its status fields
 * and emit it through effectUpdate, between registration in init and unregistration in onCleared.
 */
package com.ai.material.pro.ui.panel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.log2.LogFacade
import com.ai.material.pro.bean.EffectCategory
import com.ai.material.pro.bean.EffectItem
import com.ai.material.pro.proServerAPI
import com.ai.material.pro.ui.panel.download.BaseDownloadTask
import com.ai.material.pro.ui.panel.download.EffectDownloadTask
import com.ai.material.pro.ui.panel.download.FontDownloadTask
import com.ai.material.pro.ui.panel.download.FontInfo
import com.ai.material.pro.ui.panel.download.FontManger
import com.ai.material.pro.ui.panel.download.ProDownloadListener
import com.ai.material.pro.ui.panel.download.ProDownloadService
import com.ai.material.pro.ui.panel.repo.FetchResult
import com.ai.material.pro.ui.panel.repo.IProEditorServerApi
import com.ai.material.proeditor.R
import com.dralavo.commonutil.util.DownloadTagUtil
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.util.RuntimeInfo
import java.io.File

class ProEffectListViewModel(application: Application): AndroidViewModel(application),
    ProDownloadListener<BaseDownloadTask<*>> {
    companion object{
        private const val TAG = "ProEffectListViewModel"
    }
    /**
     * Must be set before loading: its type and actionType are copied onto every fetched item (as
     * "" and -1 when null), and actionType 1 adds the placeholder item.
     */
    internal var effectCate: EffectCategory? = null

    var pageNum = 1

    /**
     * Makes initFirstList take effect only on its first call.
     */
    private var isInit = false

    // 请求结果信号
    val effectListResultRsp: MutableLiveData<FetchResult<List<EffectItem>>?> = MutableLiveData()

    //当前列表元素列表
    val effectList: MutableLiveData<List<EffectItem>?> = MutableLiveData()

    //下载信号回调，信号从ProDownLoadService中接收到之后，在这里对外分发
    val effectUpdate: MutableLiveData<EffectItem?> = MutableLiveData()

    /**
     * When this is null, loadEffectList gets a null fetch result and posts nothing.
     */
    private var serverAPI: IProEditorServerApi?

    /**
     * 保存第一个列表
     */
    private val sameFirstList = arrayListOf<EffectItem>()

    /**
     * Registering here means download callbacks arrive from construction on; onCleared removes the
     * registration.
     */
    init {
        val serviceLocator = ServiceLocator.getInstance()
        serverAPI = serviceLocator.proServerAPI
        pageNum = 1
        ProDownloadService.register(this)
    }

    /**
     * Inserts an item with id -1 at index 0 of the page list, not of effectList; with three seeded
     * items, loadEffectList places it at index 3, right after them.
     */
    private fun addSpecialNoneEffect(list: MutableList<EffectItem>?){
        effectCate?.let {
            //添加特殊元素
            if (it.actionType == 1){
                EffectItem().apply { id = -1 }.let {
                    list?.add(0, it)
                }
            }
        }
    }

    /**
     * Falls back to an empty list, so download callbacks find nothing before any list exists.
     */
    private fun getCurEffectList(): List<EffectItem>{
        return effectList.value ?: arrayListOf()
    }

    /**
     * Returns null when the response or its data is null; otherwise returns the new items with
     * status fields filled in.
     */
    private fun processEffectListRsp(page: Int, rsp: FetchResult<List<EffectItem>>?): MutableList<EffectItem>?{
        rsp?.let { rsp ->
            if (rsp.data == null){
                return null
            }else{
                //排除已有元素
                val idSet = hashSetOf<Int>()
                // Page 1 replaces everything after the seeded items, so only their ids count;
                // later pages append, so every current id counts. Example: current ids {5, 6},
                // page returns 6 and 7, only 7 is kept.
                if (page == 1) {
                    sameFirstList.forEach {
                        idSet.add(it.id)
                    }
                } else {
                    getCurEffectList().forEach {
                        idSet.add(it.id)
                    }
                }
                val list = rsp.data?.filter {
                    !idSet.contains(it.id)
                }?.toMutableList()
                list?.forEach { item ->
                    val fontName = item.inputList?.firstOrNull()?.fontName
                    // fontStatus -1 means the font still has to be fetched through
                    // getFontUrlAndDownload; 1 means it is local, with a path only when a font
                    // name exists.
                    if (FontManger.needDownloadFont(fontName)) {
                        item.fontStatus = -1
                        item.fontPath = null
                        item.fontUrl = null
                    } else {
                        item.fontStatus = 1
                        item.fontPath = if (fontName == null) null else FontManger.getFontFile(fontName).absolutePath
                        item.fontUrl = null
                    }
                    val task: BaseDownloadTask<EffectItem> = EffectDownloadTask(item)
                    val downloadTag = DownloadTagUtil.fromPath(task.path)
                    val file = File(task.path)
                    // Status is reset to -1 (not downloaded), then raised to 1 if the zip file is
                    // already on disk, or to 0 if a download with this tag is running.
                    item.effType = effectCate?.type ?: ""
                    item.actionType = effectCate?.actionType ?: -1
                    item.status = -1
                    if (file.isFile && file.exists()) {
                        // 已下载
                        item.status = 1
                        item.effectZipPath = task.path
                    } else if (ProDownloadService.isDownloading(downloadTag)) {
                        // 下载中
                        item.status = 0
                    }
                    if (effectCate?.actionType == 1) {
                        item.actionType = 1
                    } else if (effectCate?.actionType == 2) {
                        item.actionType = 2
                    }
                }
                // Only the first page gets the placeholder, so it appears once.
                if (page == 1) {
                    addSpecialNoneEffect(list)
                }
                return list
            }
        }
        return null
    }

    /**
     * 解析获取fontUrl
     */
    fun getFontUrlAndDownload(effectItem: EffectItem): Boolean {
        effectItem.inputList?.firstOrNull()?.let { inputBean ->
            viewModelScope.launch {
                val result: FetchResult<List<FontInfo>>? = FontManger.getFontUrlByName(listOf(inputBean.fontName))
                if (result?.code == 0 && result.data?.isNotEmpty() == true) {
                    result.data?.firstOrNull()?.let {
                        if (it.fontUrl != null) {
                            effectItem.fontUrl = it.fontUrl
                            ProDownloadService.startTask(FontDownloadTask(effectItem))
                        } else {
                            ServiceLocator.getInstance().toastService.showToast(RuntimeInfo.appContext.getString(R.string.video_editor_load_failed_with_code, -148))
                            effectItem.fontStatus = 2
                        }
                    }
                } else {
                    ServiceLocator.getInstance().toastService.showToast(
                        RuntimeInfo.appContext.getString(
                            R.string.video_editor_load_failed_with_code,
                            result?.code ?: -99,
                        )
                    )
                    LogFacade.errorFormat(
                        TAG,
                        "failed to get font. %s(%d)",
                        result?.message ?: "null",
                        result?.code ?: -99
                    )
                }
            }
            return true
        }
        return false
    }

    /**
     * effectList is set to the sameFirstList instance itself, not a copy.
     */
    fun initFirstList(firstDataList: List<EffectItem>) {
        if (isInit){
            return
        }
        isInit = true
        sameFirstList.addAll(firstDataList)
        effectList.value = sameFirstList
    }

    /**
     * Fetches on the IO dispatcher, then resumes on viewModelScope's dispatcher. The isActive
     * check drops results that arrive after the scope is cancelled. If filtering yields null,
     * effectList is left as is, but a result with null data and the page number is still posted.
     */
    fun loadEffectList(type: String?, curPage: Int, countPerPage: Int = 15) {
        viewModelScope.launch {
            val fetchRes = withContext(Dispatchers.IO) {
                serverAPI?.fetchEffectListByCategory(type, curPage, countPerPage)
            }
            if (isActive) {
                fetchRes?.let { result ->
                    val itemList = processEffectListRsp(curPage, result)

                    // Copies the server result, then replaces its data with the filtered list, so
                    // observers see only the items that were new.
                    val newResult: FetchResult<List<EffectItem>> = FetchResult(result)
                    newResult.data = itemList
                    newResult.page = curPage
                    itemList?.let { list ->
                        if (curPage == 1) {
                            // Page 1 rebuilds the list from the seeded items plus the new page,
                            // discarding earlier pages.
                            effectList.value = arrayListOf<EffectItem>().let {
                                it.addAll(sameFirstList)
                                it.addAll(list)
                                it
                            }
                        } else {
                            // Later pages build a fresh list of current items plus new ones, so
                            // observers receive a new instance each time.
                            effectList.value = arrayListOf<EffectItem>().let {
                                if (effectList.value?.isNotEmpty() == true) {
                                    it.addAll(getCurEffectList())
                                }
                                it.addAll(list)
                                it
                            }
                        }
                    }
                    effectListResultRsp.postValue(newResult)
                }
            }
        }
    }

    /**
     * Unregisters first so no callback touches this model after it is cleared.
     */
    override fun onCleared() {
        ProDownloadService.unRegister(this)
        super.onCleared()
    }

    /**
     * Effect tasks are matched by id and videoSource against the task url; font tasks are matched
     * by fontUrl. find updates only the first match, so other items sharing a font URL keep their
     * old fontStatus. Status 2 means failed.
     */
    override fun onFailure(ext: Any?, task: BaseDownloadTask<*>?, e: Throwable?) {
        LogFacade.debug(TAG, "onFailure:url:${task?.url},path:${task?.path}")
        if (task is EffectDownloadTask) {
            getCurEffectList().find { it.id == task.id.toInt() && it.videoSource == task.url }?.apply {
                status = 2
                effectUpdate.value = this
            }
        }else if (task is FontDownloadTask){
            getCurEffectList().find { it.fontUrl == task.extData.fontUrl }?.apply {
                fontStatus = 2
                effectUpdate.value = this
            }
        }
    }

    /**
     * percent is ignored. An update is emitted only when the item is not the last one emitted, or
     * its status is not yet 0, so repeated progress for one item does not re-notify observers.
     */
    override fun onLoading(ext: Any?, task: BaseDownloadTask<*>?, percent: Float) {
        LogFacade.debug(TAG, "onLoading:url:${task?.url},path:${task?.path}")
        if (task is EffectDownloadTask) {
            getCurEffectList().find { it.id == task.id.toInt() && it.videoSource == task.url }?.apply {
                if (effectUpdate.value != this || effectUpdate.value == null || (effectUpdate.value == this && status != 0)) {
                    status = 0
                    effectUpdate.value = this
                }
            }
        }else if (task is FontDownloadTask){
            getCurEffectList().find { it.fontUrl == task.extData.fontUrl }?.apply {
                if (effectUpdate.value != this || effectUpdate.value == null || (effectUpdate.value == this && fontStatus != 0)) {
                    fontStatus = 0
                    // The font branch uses postValue, which delivers later, while the other
                    // branches set the value directly and so must be called on the main thread.
                    effectUpdate.postValue(this)
                }
            }
        }
    }

    /**
     * Marks the item as downloading (0), so the UI reflects the start before any progress arrives.
     */
    override fun onStart(ext: Any?, task: BaseDownloadTask<*>?) {
        LogFacade.debug(TAG, "onStart:url:${task?.url},path:${task?.path}")
        if (task is EffectDownloadTask) {
            getCurEffectList().find { it.id == task.id.toInt() && it.videoSource == task.url }?.apply {
                status = 0
                effectUpdate.value = this
            }
        }else if (task is FontDownloadTask){
            getCurEffectList().find { it.fontUrl == task.extData.fontUrl }?.apply {
                fontStatus = 0
                effectUpdate.value = this
            }
        }
    }

    /**
     * Stores the downloaded path on success (status 1), so the item can be used without being
     * checked again against the disk.
     */
    override fun onSuccess(ext: Any?, task: BaseDownloadTask<*>?) {
        LogFacade.debug(TAG, "onSuccess:url:${task?.url},path:${task?.path}")
        if (task is EffectDownloadTask) {
            getCurEffectList().find { it.id == task.id.toInt() && it.videoSource == task.url }?.apply {
                status = 1
                effectZipPath = task.path
                effectUpdate.value = this
            }
        }else if (task is FontDownloadTask){
            getCurEffectList().find { it.fontUrl == task.extData.fontUrl }?.apply {
                fontStatus = 1
                fontPath = task.path
                effectUpdate.value = this
            }
        }
    }

}
