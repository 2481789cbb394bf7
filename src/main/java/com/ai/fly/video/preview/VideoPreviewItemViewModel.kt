package com.ai.fly.video.preview

import android.app.Application
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.ai.fly.base.service.ReportService
import com.ai.fly.base.wup.VF.MomentWrap
import com.bi.basesdk.basic.SingleLiveEvent
import com.ai.fly.common.mvvm.UiState
import com.ai.fly.login.LoginService
import com.ai.fly.video.R
import com.ai.fly.video.VideoService
import com.ai.fly.video.VideoShareService
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.arch.viewmodel.CancelableCall
import com.dralavo.log.GourdLog
import events.MomentCommentedEvent
import events.MomentDownloadedEvent
import events.MomentSharedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tv.athena.core.axis.Axis
import like.LikeResult

class VideoPreviewItemViewModel constructor(private val context: Application) : BaseAndroidViewModel(context) {
    private val viewState = MutableLiveData<LikeResult>()
    private val downloadEvent = SingleLiveEvent<UiState>()
    private val saveResultEvent = SingleLiveEvent<Boolean>()
    private val shareCount = MutableLiveData<Int>()
    private val downloadCount = MutableLiveData<Int>()
    private val commentCount = MutableLiveData<Int>()

    private var moment: MomentWrap? = null

    private val videoService: VideoService? = Axis.getService(VideoService::class.java)
    private val loginService: LoginService? = Axis.getService(LoginService::class.java)
    private val reportService: ReportService? = Axis.getService(ReportService::class.java)

    // 下载视频的请求
    private var downloadCall: CancelableCall? = null

    init {
        EventBus.getDefault().register(this)
    }

    fun getViewState(): MutableLiveData<LikeResult> {
        return viewState
    }

    /** Likes ([like] true) or unlikes the moment; the view state gets the answer. */
    fun favorMoment(like: Boolean) {
        val m = moment ?: return
        newCall(videoService?.favorMoment(m.lMomId, like)) {
            viewState.value = LikeResult(m.lMomId, like, if (it.error == null && it.data?.code == 0) 0 else 1)
        }
    }

    fun saveToDcim(filePath: String, enterFrom: String) {
        // Once a save has succeeded, later calls only re-emit true instead of copying the file
        // again.
        if (saveResultEvent?.value == true) {
            saveResultEvent.value = true
            return
        }

        newCall(Axis.getService(VideoShareService::class.java)?.saveToDICM(filePath)) {
            if (it.error != null) {
                saveResultEvent.value = false
                GourdLog.error(it.error)
            } else {
                val result = it.data!!
                saveResultEvent.value = result.first
                // The download is reported only for a successful save entered from the popular
                // list.
                if (result.first == true && "enter_from_popular" == enterFrom) {
                    reportDownload()
                    GourdLog.info("Copy VideoFile Success! " + it.data)
                }
            }
        }
    }

    fun reportDownload() {
        moment?.let {
            // The local download count is raised first so the UI updates before the report request
            // finishes.
            it.iDownloadNum += 1
            updateDownloadCount(it)
        }
        // Without a moment the report still goes out, with id 0 and empty material fields.
        val momId = moment?.lMomId ?: 0L
        val materialId = moment?.sMaterialId ?: ""
        val materialType = moment?.sMaterialType ?: ""
        newCall(reportService?.reportVideoDownload(momId, materialId, materialType)) { result ->
            Log.d("VIDEO", "report result=" + result?.data)
        }
    }

    fun setMoment(moment: MomentWrap?) {
        this.moment = moment
    }

    fun updateCommentCount(m: MomentWrap?) {
        // Moments with a negative type are ignored, and a count is applied only when the event
        // refers to the moment this item shows; the same holds for the download and share counts
        // below.
        if (m == null || m.iType < 0) {
            return
        }
        moment?.let {
            if (it.lMomId == m.lMomId) {
                commentCount.value = m.iCommentNum
            }
        }
    }

    fun updateDownloadCount(m: MomentWrap?) {
        if (m == null || m.iType < 0) {
            return
        }
        moment?.let {
            if (it.lMomId == m.lMomId) {
                downloadCount.value = m.iDownloadNum
            }
        }
    }

    fun updateShareCount(m: MomentWrap?) {
        if (m == null || m.iType < 0) {
            return
        }
        moment?.let {
            if (it.lMomId == m.lMomId) {
                shareCount.value = m.iShareNum
            }
        }
    }

    fun getCommentCount(): MutableLiveData<Int> {
        return commentCount
    }

    fun getDownloadCount(): MutableLiveData<Int> {
        return downloadCount
    }

    fun getShareCount(): MutableLiveData<Int> {
        return shareCount
    }

    fun cancelDownload() {
        val call = this.downloadCall
        if (call != null && !call.isCanceled()) {
            call.cancel()
        }
    }

    fun downloadVideo() {
        val url = getVideoUrl(moment)
        // A running download is cancelled before a new one starts, so progress from two downloads
        // never mixes.
        cancelDownload()
        downloadCall = newCall(Axis.getService(VideoShareService::class.java)?.downloadVideo(url)) {
            if (it != null && it.error == null) {
                val info = it.data!!
                if (info.mIsDone) {
                    downloadEvent.postValue(UiState.done(info.mFile!!.absolutePath))
                } else if (info.mProgress == 0) {
                    downloadEvent.postValue(UiState.START)
                } else {
                    downloadEvent.postValue(UiState.progress(1F * info.mProgress / 100))
                }
            } else {
                val message = context.getString(R.string.str_video_download_fail_please_retry)
                // it may be null here, so it.error is read from a possibly null result.
                downloadEvent.postValue(UiState.error(Exception(message, it.error)))
                GourdLog.tag("VideoShareBottomViewModel").error(it.error, "downloadFile $message")
            }
        }
    }

    private fun getVideoUrl(momentWrap: MomentWrap?): String {
        var videoUrl = ""
        // 优先下载有水印视频，没有水印视频地址时下载无水印视频
        videoUrl = if (momentWrap?.tVideo?.sWaterVideoUrl.isNullOrEmpty()) {
            momentWrap?.tVideo?.sVideoUrl ?: ""
        } else {
            momentWrap?.tVideo?.sWaterVideoUrl.toString()
        }
        return videoUrl
    }

    override fun onCleared() {
        super.onCleared()
        // The EventBus registration made in init is released here.
        EventBus.getDefault().unregister(this)
    }

    fun getDownloadEvent(): SingleLiveEvent<UiState> {
        return downloadEvent
    }

    fun getSaveResultEvent(): SingleLiveEvent<Boolean> {
        return saveResultEvent
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MomentSharedEvent) {
        updateShareCount(event.moment)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MomentDownloadedEvent) {
        updateDownloadCount(event.moment)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MomentCommentedEvent) {
        updateCommentCount(event.moment)
    }

    fun reportPlay(type: Int, momId: Long, materialId: String, materialType: String) {
        val service = Axis.getService(ReportService::class.java)
        newCall(
            service?.reportVideoPlay(
                type, momId, materialId,
                materialType
            )
        ) {
            GourdLog.tag("VideoPreviewViewModel").info("result" + it?.data)
        }
    }

    interface Listener
}
