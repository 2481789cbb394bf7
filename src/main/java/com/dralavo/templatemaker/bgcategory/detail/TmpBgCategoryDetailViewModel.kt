/*
 * Downloads one background video through ComponentDownloadService and publishes each stage as a
 * ComponentResLoadStatus in loadStatus; it also fetches pages of category videos into
 * categoryLiveData. isDownloading and getCurrentTaskPair both read the latest status. That is how
 * startDownload ignores repeat calls and how cancelDownload keeps the video and task pair in its
 * cancel status. Clearing the view model calls cancelAllTask on the service.
 */
package com.dralavo.templatemaker.bgcategory.detail

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.dralavo.arch.viewmodel.ApiResponse
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.log.Logger
import com.dralavo.templatemaker.bean.ComponentResLoadStatus
import com.dralavo.templatemaker.bean.TmpBgVideo
import com.dralavo.templatemaker.bgcategory.BgVideoApi
import com.dralavo.templatemaker.download.ComponentDownloadService
import app.template.download.BackgroundVideoTask
import app.template.download.BaseDownloadTask
import app.template.download.DownloadListener
import bgmodel.BgCategoryResult
import tv.athena.core.axis.Axis

class TmpBgCategoryDetailViewModel(application: Application) :
    BaseAndroidViewModel(application) {

    val loadStatus = MutableLiveData<ComponentResLoadStatus>()

    val categoryLiveData = MutableLiveData<BgCategoryResult>()

    /**
     * Built on first use; the !! throws if no CommonService is registered.
     */
    private val templateBgApi: BgVideoApi by lazy {
        Axis.getService(CommonService::class.java)!!.getRetrofit(ServerApiType.PHP).create(BgVideoApi::class.java)
    }

    /**
     * Stays null if the download service is missing, and cancelDownload then returns at once; it
     * is not cleared after a download ends.
     */
    private var downloadTaskId: String? = null

    fun startDownload(tmpBgVideo: TmpBgVideo) {
        // While the latest status is the downloading one, a second call starts nothing.
        if (isDownloading) {
            return
        }

        val downloadList = ArrayList<BackgroundVideoTask>()
        // The statuses pair tmpBgVideo with this locally built task, not with the tasks passed to
        // the callbacks.
        downloadList.add(BackgroundVideoTask(tmpBgVideo))

        downloadTaskId = Axis.getService(ComponentDownloadService::class.java)?.startTask(
            downloadList.toList(),
            object : DownloadListener<List<BaseDownloadTask<*>>> {
                override fun onStart(tag: Any?, tasks: List<BaseDownloadTask<*>>?) {
                    if (tasks == null) return
                    Logger.i(TAG, "onStart:id=${tasks[0].taskId},url=${tasks[0].url},path=${tasks[0].path}")
                    // Uses value rather than postValue, so these callbacks must arrive on the main
                    // thread.
                    loadStatus.value = ComponentResLoadStatus.start(Pair(tmpBgVideo, downloadList[0]))
                }

                override fun onLoading(tag: Any?, tasks: List<BaseDownloadTask<*>>?, progress: Float) {
                    if (tasks == null) return
                    loadStatus.value = ComponentResLoadStatus.loading(progress)
                    Logger.i(TAG, "onLoading:progress=$progress")
                }

                override fun onSuccess(tag: Any?, tasks: List<BaseDownloadTask<*>>?) {
                    if (tasks == null) return
                    loadStatus.value = ComponentResLoadStatus.success(Pair(tmpBgVideo, downloadList[0]))
                    Logger.i(TAG, "onSuccess:id=${tasks[0].taskId},url=${tasks[0].url},path=${tasks[0].path}")
                }

                override fun onFailure(tag: Any?, tasks: List<BaseDownloadTask<*>>?, error: Throwable?) {
                    if (tasks == null) return
                    loadStatus.value = ComponentResLoadStatus.error(error, Pair(tmpBgVideo, downloadList[0]))
                    Logger.e(TAG, "onFailure:id=${tasks[0].taskId},url=${tasks[0].url},path=${tasks[0].path}", error)
                }
            })
    }

    fun cancelDownload() {
        val taskId = downloadTaskId ?: return
        Axis.getService(ComponentDownloadService::class.java)?.cancel(taskId)

        // The cancel status is set only when a download was in progress, and it keeps the previous
        // pair.
        if (isDownloading) {
            val currentStatus = loadStatus.value
            loadStatus.value = ComponentResLoadStatus.cancel(currentStatus?.componentResBean)
        }
    }

    fun getCurrentTaskPair(): Pair<TmpBgVideo, BaseDownloadTask<*>>? {
        // The cast is unchecked: any Pair passes, and a missing status or a non-Pair bean gives
        // null.
        return loadStatus.value?.componentResBean as? Pair<TmpBgVideo, BaseDownloadTask<*>>
    }

    val isDownloading: Boolean
        get() {
            // Only status 1 counts as downloading; no status at all gives false.
            return loadStatus.value?.status == 1
        }

    fun loadCategories(
        categoryId: String?,
        page: Int,
        pageSize: Int = 15
    ) {
        newCall(
            templateBgApi.getBgVideoListByCate(
                categoryId,
                page,
                pageSize
            )
        ) { postCategoryResult(it) }
    }

    private fun postCategoryResult(response: ApiResponse<BgCategoryResult>) {
        // postValue works from any thread; if several results are posted before dispatch,
        // observers see only the last.
        categoryLiveData.postValue(response.data)
    }

    override fun onCleared() {
        super.onCleared()
        Axis.getService(ComponentDownloadService::class.java)?.cancelAllTask()
    }

    companion object {
        private const val TAG = "TmpBgViewModel"
    }
}
