/*
 * Holds the effect list for one category page: it fetches pages from the template service, drops
 * items already shown, fills in each new item's font and download state, and publishes the list
 * through LiveData. It also listens to the component download service, registering in init and
 * unregistering in onCleared. On each download event it finds the matching item in the current
 * list, changes its status fields in place and posts it on effectUpdate so that a single row can
 * be redrawn. The status codes are -1 not downloaded, 0 downloading, 1 downloaded and 2 failed,
 * and fontStatus is set with the same codes.
 */
package com.dralavo.templatemaker.ui.effectpanel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.dralavo.arch.viewmodel.ApiResponse
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.commonutil.util.TagUtil
import com.dralavo.log.Logger
import com.dralavo.templatemaker.TemplateService
import com.ai.material.pro.bean.EffectItem
import com.ai.fly.biz.material.edit.localvideoedit.report.EffectListRsp
import com.dralavo.templatemaker.download.ComponentDownloadService
import com.ai.material.pro.ui.panel.download.FontManger
import app.template.download.BaseDownloadTask
import app.template.download.DownloadListener
import app.template.download.EffectDownloadTask2
import app.template.download.FontDownloadTask
import response.NotificationResponse
import tv.athena.core.axis.Axis
import java.io.File

class TmEffectItemViewModel(application: Application?) : BaseAndroidViewModel(application),
    DownloadListener<BaseDownloadTask<*>> {

    val effectListResultRsp = MutableLiveData<NotificationResponse<EffectListRsp>>()
    val effectList = MutableLiveData<List<EffectItem>>()
    val effectUpdate = MutableLiveData<EffectItem>()

    /**
     * These are the items handed in by initFirstList; page 1 results are appended after them
     * rather than replacing them.
     */
    private val firstPageItems = ArrayList<EffectItem>()

    private val templateService =
        Axis.getService(TemplateService::class.java)

    var pageNum = 1

    /**
     * Makes initFirstList take effect once; later calls are ignored even when they pass a
     * different list.
     */
    private var initialized = false

    override fun onFailure(tag: Any?, task: BaseDownloadTask<*>?, error: Throwable?) {
        Logger.log(
            "TmEffectItemViewModel",
            "onFailure:url:${task?.url},path:${task?.path}"
        )

        when (task) {
            is EffectDownloadTask2 -> {
                // Effect tasks are matched by id and video URL, and taskId is parsed as an Int to
                // compare with the item id.
                val item = getCurEffectList().firstOrNull {
                    it.id == task.taskId.toInt() && it.videoSource == task.url
                }
                if (item != null) {
                    item.status = 2

                    effectUpdate.value = item
                }

            }
            is FontDownloadTask -> {
                val item = getCurEffectList().firstOrNull {
                    it.fontUrl == task.data.fontUrl
                }
                if (item != null) {
                    item.fontStatus = 2

                    effectUpdate.value = item
                }
            }
        }
    }

    override fun onLoading(tag: Any?, task: BaseDownloadTask<*>?, progress: Float) {
        Logger.log(
            "TmEffectItemViewModel",
            "onLoading:url:${task?.url},path:${task?.path}"
        )
        when (task) {
            is EffectDownloadTask2 -> {
                val item = getCurEffectList().firstOrNull {
                    it.id == task.taskId.toInt() && it.videoSource == task.url
                }
                // Progress ticks for the item already last posted as downloading return early, so
                // observers see one update per state change instead of one per tick.
                if (effectUpdate.value == item && effectUpdate.value != null) {
                    if (item?.status == 0) {
                        return
                    }
                }
                if (item != null) {
                    item.status = 0
                    effectUpdate.value = item
                }
            }
            is FontDownloadTask -> {
                val item = getCurEffectList().firstOrNull {
                    it.fontUrl == task.data.fontUrl
                }
                if (effectUpdate.value == item && effectUpdate.value != null) {
                    if (item?.fontStatus == 0) {
                        return
                    }
                }
                item?.fontStatus = 0

                effectUpdate.value = item
            }
        }
    }

    override fun onStart(tag: Any?, task: BaseDownloadTask<*>?) {
        Logger.log(
            "TmEffectItemViewModel",
            "onStart:url:${task?.url},path:${task?.path}"
        )
        when (task) {
            is EffectDownloadTask2 -> {
                val item = getCurEffectList().firstOrNull {
                    it.id == task.taskId.toInt() && it.videoSource == task.url
                }
                if (item != null) {
                    item.status = 0
                    effectUpdate.value = item
                }
            }
            is FontDownloadTask -> {
                val item = getCurEffectList().firstOrNull {
                    it.fontUrl == task.data.fontUrl
                }
                if (item != null) {
                    item.fontStatus = 0
                    effectUpdate.value = item
                }
            }
        }
    }

    override fun onSuccess(tag: Any?, task: BaseDownloadTask<*>?) {
        Logger.log(
            "TmEffectItemViewModel",
            "onSuccess:url:${task?.url},path:${task?.path}"
        )
        when (task) {
            is EffectDownloadTask2 -> {
                val item = getCurEffectList().firstOrNull {
                    it.id == task.taskId.toInt() && it.videoSource == task.url
                }
                if (item != null) {
                    item.status = 1
                    item.effectZipPath = task.path
                    effectUpdate.value = item
                }
            }
            is FontDownloadTask -> {
                val item = getCurEffectList().firstOrNull {
                    it.fontUrl == task.data.fontUrl
                }
                if (item != null) {
                    item.fontStatus = 1
                    item.fontPath = task.path

                    effectUpdate.value = item
                }
            }
        }

    }

    /**
     * This is stamped onto every item merged after it is set; items merged earlier keep their old
     * value.
     */
    private var _effType = ""

    init {
        val downloadService = Axis.getService(ComponentDownloadService::class.java)
        downloadService?.register(this)
    }

    fun initFirstList(firstDataList: List<EffectItem>) {
        if (!initialized) {
            initialized = true
            firstPageItems.addAll(firstDataList)
            // Publishes the firstPageItems list itself, not a copy.
            effectList.value = firstPageItems
        }
    }

    fun loadEffectData(cate: String?, curPage: Int, pageSize: Int = 15) {
        // mergeEffectList runs inside the map, before newCall delivers the response, so the list
        // that handleEffectListResponse sees holds only new items. With no service, or no
        // observable, the call does nothing.
        val observable = templateService?.getEffectListByCate(cate, curPage, pageSize)?.map {
            applyPageResult(this, curPage, it)
            it
        } ?: return
        newCall(observable) {
            handleEffectListResponse(this, curPage, it)
        }
    }

    companion object {
        private fun handleEffectListResponse(
            vm: TmEffectItemViewModel,
            page: Int,
            response: ApiResponse<NotificationResponse<EffectListRsp>>?
        ) {
            val result = response?.payload
            val rsp = result?.payload
            val data = rsp?.data
            // The requested page number is written into the response data.
            data?.page = page
            val list = data?.list
            if (list != null) {
                // Page 1 starts again from firstPageItems and discards any later pages now shown;
                // other pages append to the current list. Example: firstPageItems with ids 1 and 2
                // plus a page 1 returning 3 and 4 gives 1, 2, 3, 4.
                if (page == 1) {

                    val merged = ArrayList(vm.firstPageItems)
                    merged.addAll(list)
                    vm.effectList.value = merged
                } else {
                    val merged = ArrayList<EffectItem>()
                    if (vm.getCurEffectList().size > 0) {
                        merged.addAll(vm.getCurEffectList())
                    }
                    merged.addAll(list)
                    vm.effectList.value = merged
                }
            }
            // This is posted after effectList, so an observer of the response already finds the
            // merged list.
            if (result != null) {
                vm.effectListResultRsp.value = result
            }
        }

        private fun applyPageResult(
            vm: TmEffectItemViewModel,
            page: Int,
            result: NotificationResponse<EffectListRsp>
        ) {
            vm.mergeEffectList(page, result)
        }
    }

    fun getCurEffectList(): List<EffectItem> {
        // Returns an empty list when nothing has been published yet, so lookups in the download
        // callbacks simply find no item.
        return effectList.value ?: ArrayList()
    }

    // Drops items already shown and fills in font and download state of the new ones
    fun mergeEffectList(
        page: Int,
        result: NotificationResponse<EffectListRsp>
    ) {
        result.payload?.data?.list?.let {
            val curIdSet = HashSet<Int>()
            // For page 1 only firstPageItems count as seen, since that page rebuilds the list from
            // them. Only ids are compared, so two items with one id but different types count as
            // the same.
            if (page == 1) {
                firstPageItems.forEach {
                    curIdSet.add(it.id)
                }
            } else {
                getCurEffectList().forEach {
                    curIdSet.add(it.id)
                }
            }
            // Example: seen ids 1 and 2 with a response holding 2, 3 and 4 keeps 3 and 4.
            val diffs = result.payload?.data?.list?.filter {
                !curIdSet.contains(it.id)
            }
            diffs?.forEach {
                val inputList = it.inputList
                val inputItem = inputList?.firstOrNull()
                val fontName = inputItem?.fontName
                val fontManger = FontManger
                // Font state comes from the first input's font name. A font already available gets
                // status 1 and its local file path; otherwise it gets -1 with no path.
                if (fontManger.needDownloadFont(fontName)) {
                    it.fontStatus = -1
                    it.fontPath = null
                    it.fontUrl = null
                } else {
                    it.fontStatus = 1
                    it.fontPath = fontName?.let {
                        fontManger.getFontFile(fontName).absolutePath
                    }
                    it.fontUrl = null
                }

                val task = EffectDownloadTask2(it)
                val downloadTag = TagUtil.toTag(task.path)
                val file = File(task.path)
                it.effType = _effType
                // Starts as not downloaded. A file at the task's path makes it downloaded with
                // that path; otherwise a running download under the path's tag makes it
                // downloading.
                it.status = -1
                if (file.isFile && file.exists()) {
                    it.status = 1
                    it.effectZipPath = task.path
                } else {
                    val downloadService =
                        Axis.getService(ComponentDownloadService::class.java)
                    if (downloadService?.isDownloading(downloadTag) == true) {
                        it.status = 0
                    }
                }
            }
            result.payload?.data?.list?.let {
                // The response list is emptied and refilled in place with only the new items, so
                // the later merge appends no duplicates.
                it.clear()
                if (diffs != null) {
                    it.addAll(diffs)
                }
            }
        }
    }

    fun setEffType(effType: String) {
        _effType = effType
    }

    override fun onCleared() {
        val downloadService = Axis.getService(ComponentDownloadService::class.java)
        // Unregisters so that the service stops calling back into a cleared ViewModel.
        downloadService?.unRegister(this)
        super.onCleared()
    }
}
