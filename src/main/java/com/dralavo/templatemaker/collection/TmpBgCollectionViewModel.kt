/*
 * Holds the collection screen's state. It fetches pages of collected moments through the
 * repository service into compositeMomResult, and drives one background video download whose
 * stages are reported through loadStatus. startDownload passes a single BackgroundVideoTask to the
 * download service and keeps the returned id, which cancelDownload later uses. isDownloading reads
 * loadStatus, so a new start is ignored while the status equals 1. The download callbacks set
 * loadStatus.value directly, and LiveData.setValue must run on the main thread.
 */
package com.dralavo.templatemaker.collection

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.template.download.BackgroundVideoTask
import app.template.download.BaseDownloadTask
import app.template.download.DownloadListener
import com.ai.fly.base.wup.VF.FavorMomentListRsp
import com.dralavo.arch.viewmodel.ApiResponse
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.log.Logger
import com.dralavo.net.wup.converter.WupResult
import com.dralavo.templatemaker.bean.ComponentResLoadStatus
import com.dralavo.templatemaker.bean.TmpBgVideo
import com.dralavo.templatemaker.download.ComponentDownloadService
import tv.athena.core.axis.Axis

class TmpBgCollectionViewModel(application: Application?) : BaseAndroidViewModel(application) {
    private val repository = Axis.getService(ITmpBgCollectionRepository::class.java)
    val compositeMomResult = MutableLiveData<WupResult<FavorMomentListRsp>>()


    private fun postResult(
        model: TmpBgCollectionViewModel,
        e: ApiResponse<WupResult<FavorMomentListRsp>>
    ) {
        // postValue may be called from any thread. Only e.data is posted; the rest of the
        // ApiResponse is dropped.
        model.compositeMomResult.postValue(e.data)
    }

    /**
     * 取消下载
     */
    fun cancelDownload() {
        // Nothing happens if no download was started. The service is asked to cancel even when the
        // task has ended, but the cancel status is set only while isDownloading holds, and it
        // keeps the current componentResBean.
        taskId?.let {
            Axis.getService(ComponentDownloadService::class.java)?.cancel(it)
            if (isDownloading()) {
                loadStatus.value =
                    ComponentResLoadStatus.cancel(loadStatus.value?.componentResBean)
            }
        }
    }

    /**
     * The id comes from the latest startDownload, and none of the shown code resets it after
     * success or cancel.
     */
    private var taskId: String? = null
    val loadStatus = MutableLiveData<ComponentResLoadStatus>()

    /**
     * 下载背景视频
     */
    fun startDownload(tmpBgVideo: TmpBgVideo) {
        // Prevents a second task from replacing taskId while the status equals 1.
        if (isDownloading()) return
        val downLoadList = ArrayList<BaseDownloadTask<*>>().apply {
            add(BackgroundVideoTask(tmpBgVideo))
        }
        // If the service is missing, taskId becomes null, so cancelDownload does nothing.
        taskId = Axis.getService(ComponentDownloadService::class.java)?.startTask(downLoadList.toList(),
            object : DownloadListener<List<BaseDownloadTask<*>>> {
                override fun onFailure(
                    key: Any?,
                    params: List<BaseDownloadTask<*>>?,
                    t: Throwable?
                ) {
                    // Callbacks with null params are ignored. The status pairs use
                    // downLoadList[0], the task created here, while the logs read params[0].
                    if (params == null) return
                    loadStatus.value =
                        ComponentResLoadStatus.error(t, Pair(tmpBgVideo, downLoadList[0]))
                    Logger.error(
                        "TmpBgViewModel",
                        "onFailure:id=${params[0].taskId},url=${params[0].url},path=${params[0].path}",
                        t
                    )
                }

                override fun onLoading(
                    key: Any?,
                    params: List<BaseDownloadTask<*>>?,
                    progress: Float
                ) {
                    if (params == null) return
                    // A progress update carries no video/task pair, so getComponentPair can return
                    // null while the download is running.
                    loadStatus.value = ComponentResLoadStatus.loading(progress)
                    Logger.info("TmpBgViewModel", "onLoading:progress=${progress}")
                }

                override fun onStart(key: Any?, params: List<BaseDownloadTask<*>>?) {
                    if (params == null) return
                    Logger.info(
                        "TmpBgViewModel",
                        "onStart:id=${params[0].taskId},url=${params[0].url},path=${params[0].path}"
                    )
                    loadStatus.value =
                        ComponentResLoadStatus.start(Pair(tmpBgVideo, downLoadList[0]))
                }

                override fun onSuccess(key: Any?, params: List<BaseDownloadTask<*>>?) {
                    if (params == null) return
                    loadStatus.value =
                        ComponentResLoadStatus.success(Pair(tmpBgVideo, downLoadList[0]))
                    Logger.info(
                        "TmpBgViewModel",
                        "onSuccess:id=${params[0].taskId},url=${params[0].url},path=${params[0].path}"
                    )
                }
            })
    }

    /**
     * 返回[loadStatus.value]中的 (背景视频, 下载任务)，不是[Pair]时为空
     */
    fun getComponentPair(): Pair<TmpBgVideo, BaseDownloadTask<*>>? {
        // Returns null when loadStatus has no value or its componentResBean is not a Pair.
        return loadStatus.value?.componentResBean as? Pair<TmpBgVideo, BaseDownloadTask<*>>
    }

    /**
     * 请求收藏夹
     */
    fun requestCompositeMom(id: Long, nextId: Long) {
        val compositeMomRspObservable = repository?.getCompositeMom(id, nextId)
        // The callback hands the response to postResult, which fills compositeMomResult.
        newCall(compositeMomRspObservable) {
            postResult(this@TmpBgCollectionViewModel, it)
        }
    }

    /**
     * 是否正在下载
     */
    fun isDownloading(): Boolean {
        // Returns false when loadStatus has never been set.
        return loadStatus.value?.status == 1
    }

    override fun onCleared() {
        super.onCleared()
        // Clearing cancels every task held by the download service, not only taskId.
        Axis.getService(ComponentDownloadService::class.java)?.cancelAllTask()
    }
}
