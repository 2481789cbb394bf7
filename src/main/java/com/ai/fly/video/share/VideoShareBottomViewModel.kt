/*
 * Prepares a moment's video for a share sheet, saves it to the gallery, hands the file to per-app
 * share helpers, copies its link and reports download and share counts. `shareByType` records the
 * chosen type and, for types that need a file, runs `prepareVideo`. `prepareVideo` posts a local
 * path or the progress of a remote download to `downloadStatus`, and the observer then passes that
 * path to one of the `shareTo*` methods. Instagram sharing instead goes through the watermark
 * service and reports on `shareInsStatus`. `moment` must be set before any of this, and
 * `onCleared` cancels pending download and watermark work.
 */
package com.ai.fly.video.share

import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.service.ReportService
import com.ai.fly.base.wup.VF.MomentWrap
import com.bi.basesdk.basic.SingleLiveEvent
import com.ai.fly.common.mvvm.UiState
import com.ai.fly.login.LoginService
import com.ai.fly.share.FaceBookShareUtils
import com.ai.fly.share.ShareIntentUtils
import com.ai.fly.share.ShareUtils
import com.ai.fly.share.TikTokShareUtils
import com.ai.fly.utils.AppConfig2
import com.ai.fly.video.R
import com.ai.fly.video.StatusVideoService
import com.ai.fly.video.VideoShareService
import com.bi.baseapi.service.watermark.IVideoWatermarkService
import com.dralavo.arch.viewmodel.ApiResponse
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.arch.viewmodel.CancelableCall
import com.dralavo.arch.viewmodel.ResultCallback
import com.dralavo.log.GourdLog
import compat.SystemVersionUtil
import java.io.File
import events.MomentDownloadedEvent
import events.MomentSharedEvent
import org.greenrobot.eventbus.EventBus
import share.ShareData.ShareStatusInfo
import tv.athena.core.axis.Axis

/**
 * `mApplication` supplies the localized strings and the clipboard service, so no Activity is held
 * here.
 */
class VideoShareBottomViewModel(val mApplication: Application) : BaseAndroidViewModel(mApplication) {

    companion object

    /**
     * Holds the last type passed to `shareByType` while a moment was set.
     */
    var shareType: Int = 0

    /**
     * While this is null, `shareByType` does nothing; an `iType` of -1 marks the moment as local.
     */
    var moment: MomentWrap? = null

    /**
     * Handle to the download in progress; `prepareVideo` cancels it before it starts a new one.
     */
    private var downloadCall: CancelableCall? = null

    /**
     * Carries, in order, LOADING, progress as a fraction from 0 to 1, then either the file path as
     * success or an error.
     */
    private val downloadStatus = SingleLiveEvent<UiState>()

    /**
     * Holds a success flag and a path. Once the flag is true, later save requests re-emit the
     * stored pair instead of saving again.
     */
    private val saveResult = SingleLiveEvent<Pair<Boolean, String>>()

    private val linkCopied = SingleLiveEvent<Boolean>()

    private val shareInsStatus = SingleLiveEvent<UiState>()

    val shareStatus = SingleLiveEvent<ShareStatusInfo>()

    /**
     * Created on the first Facebook share with that call's activity, reused afterwards and
     * released in `onCleared`.
     */
    private var facebookShare: FaceBookShareUtils? = null

    private val reportService = Axis.getService(ReportService::class.java)

    private val statusVideoService = Axis.getService(StatusVideoService::class.java)

    /**
     * Fetched and initialized on the first `shareToInstagram` call, so it stays bound to the first
     * file path it was given.
     */
    private var watermarkService: IVideoWatermarkService? = null

    /**
     * Posts with `postValue` so the service may call back from any thread.
     */
    private val watermarkListener = object : IVideoWatermarkService.Listener {
        override fun onError(tr: Throwable) {
            shareInsStatus.postValue(UiState.fail(mApplication.getString(R.string.share_error)))
        }

        override fun onProgress(progress: Int) {
            // Each progress tick posts state 1 with loading text; the numeric progress is dropped.
            shareInsStatus.postValue(UiState(1, mApplication.getString(R.string.str_loading)))
        }

        override fun onSuccess(file: File) {
            // Reference identity check: only the exact file the service returns as its
            // Instagram-marked output counts as success, and any other file is ignored.
            if (watermarkService?.getInsMarkedVideoFile() === file) {
                shareInsStatus.postValue(UiState.success(file.absolutePath))
            }
        }
    }

    fun shareByType(shareType: Int) {
        if (moment == null) return
        this.shareType = shareType
        when (shareType) {
            // Only these type codes need a video file; any other code just updates `shareType`.
            5, 6, 7, 8, 9, 11, 12, 17 -> {
                prepareVideo()
            }
        }
    }

    private fun prepareVideo() {
        // For a local moment, `sVideoUrl` is already a file path, so it is posted as success
        // without downloading.
        if (isLocalMoment()) {
            downloadStatus.postValue(UiState.success(moment?.tVideo?.sVideoUrl))
        } else {
            downloadStatus.postValue(UiState.LOADING)
            val url = getShareUrl(moment)
            // Cancelling first leaves a single call updating `downloadStatus`.
            cancelDownload()
            downloadCall = newCall(Axis.getService(VideoShareService::class.java)?.downloadVideo(url)) { response ->
                if (response != null && response.error == null) {
                    // The callback fires repeatedly. `mProgress` is a percentage, so 45 posts
                    // 0.45, until `mIsDone` delivers the file.
                    val info = response.data!!
                    if (info.mIsDone) {
                        downloadStatus.postValue(UiState.success(info.mFile!!.absolutePath))
                    } else {
                        downloadStatus.postValue(UiState.progress(info.mProgress * 1f / 100))
                    }
                } else {
                    val errorMsg = mApplication.getString(R.string.str_video_download_fail_please_retry)
                    // The localized message is wrapped in an Exception whose cause is the service
                    // error.
                    downloadStatus.postValue(UiState.error(Exception(errorMsg, response!!.error)))
                    GourdLog.tag("VideoShareBottomViewModel").error(response.error, "downloadFile $errorMsg")
                }
            }
        }
    }

    fun saveMomentVideo() {
        // Only local moments are saved here; remote ones go through `saveToDcim` after download.
        if (!isLocalMoment()) return
        val result: Pair<Boolean, String>? = saveResult.value
        if (result?.first == true) {
            // Setting the same value again makes the single event fire once more for observers.
            saveResult.setValue(saveResult.value)
            return
        }
        moment?.run {
            newCall(statusVideoService?.download(this.lMomId),
                object : ResultCallback<Pair<Boolean, String>> {
                    override fun onResult(result: ApiResponse<Pair<Boolean, String>>) {
                        if (result.error != null) {
                            // A failure stores (false, ""), so a later call retries the save.
                            saveResult.setValue(Pair(false, ""))
                            GourdLog.error(result.error)
                        } else {
                            saveResult.setValue(result.data)
                        }
                    }
                })
        }
    }

    fun cancelDownload() {
        this.downloadCall?.run {
            if (!this.isCanceled) {
                this.cancel()
            }
        }
    }

    fun cancelWatermarkService() {
        watermarkService?.cancel()
    }

    /**
     * Releases the Facebook helper, cancels the download and watermark export, then detaches the
     * listener from the service.
     */
    override fun onCleared() {
        super.onCleared()
        facebookShare?.release()
        cancelDownload()
        cancelWatermarkService()
        watermarkService?.removeListener(watermarkListener)
    }

    fun getSaveResult(): SingleLiveEvent<Pair<Boolean, String>> = saveResult

    fun getDownloadStatus(): SingleLiveEvent<UiState> = downloadStatus

    fun getLinkCopied(): SingleLiveEvent<Boolean> = linkCopied

    fun getShareInsStatus(): SingleLiveEvent<UiState> = shareInsStatus

    /**
     * Copies `filePath` into the gallery; like `saveMomentVideo`, it only re-emits once a save has
     * succeeded.
     */
    fun saveToDcim(filePath: String, enterFrom: String) {
        val result: Pair<Boolean, String>? = saveResult.value
        if (result?.first == true) {
            this.saveResult.setValue(saveResult.value)
            return
        }

        newCall(Axis.getService(VideoShareService::class.java)?.saveToDICM(filePath)) { response: ApiResponse<Pair<Boolean, String>> ->
            if (response.error != null) {
                this.saveResult.setValue(Pair(false, ""))
                GourdLog.debug(response.error)
            } else {
                // On Android Q and above the service's pair is kept as-is. Below Q, the path is
                // replaced by `filePath`: a result of (true, x) becomes (true, filePath).
                if (SystemVersionUtil.isQ()) {
                    this.saveResult.setValue(response.data)
                } else {
                    val pair = Pair(response.data!!.first, filePath)
                    this.saveResult.setValue(pair)
                }

                // A download is reported only when the copy succeeded and the caller came from the
                // popular list.
                if (response.data!!.first && "enter_from_popular" == enterFrom) {
                    reportDownload(moment)
                    GourdLog.info("Copy VideoFile Success! " + response.data)
                }
            }
        }
    }

    fun shareToMessenger(activity: Activity?, filePath: String) {
        if (activity == null) {
            GourdLog.tag("VideoShareBottomViewModel").warn("shareToMessenger() Host Activity is null")
            return
        }

        ShareUtils.shareVideoToMessengerWithFallback(activity, filePath)
    }

    fun shareToOtherApp(activity: Activity?, filePath: String) {
        if (activity == null) {
            GourdLog.tag("VideoShareBottomViewModel").warn("shareToOtherApp() Host Activity is null")
            return
        }

        // Package names handed to `ShareIntentUtils.shareMediaFile` together with the file.
        val platform = ArrayList<String>()
        platform.add("com.facebook.katana")
        platform.add("com.whatsapp")
        platform.add("com.facebook.orca")
        platform.add("com.ss.android.ugc.trill")
        platform.add("com.zhiliaoapp.musically")
        platform.add("com.instagram.android")
        ShareIntentUtils.shareMediaFile(activity, filePath, platform)
    }

    fun shareToFacebook(activity: Activity?, filePath: String, title: String?) {
        if (activity == null) {
            GourdLog.tag("VideoShareBottomViewModel").warn("shareFaceBook() Host Activity is null")
            return
        }

        // The helper keeps the first activity it was built with; later calls reuse it.
        if (this.facebookShare == null) {
            facebookShare = FaceBookShareUtils(activity)
        }
        facebookShare?.shareVideo(filePath, null)
    }

    fun shareToWhatsapp(activity: Activity?, filePath: String, title: String?) {
        if (activity == null) {
            GourdLog.tag("VideoShareBottomViewModel").warn("shareToWhatsapp() Host Activity is null")
            return
        }

        ShareUtils.shareVideoWithTextToWhatsApp(activity, filePath, title)
    }

    fun shareToTikTok(activity: Activity?, filePath: String) {
        if (activity == null) {
            GourdLog.tag("VideoShareBottomViewModel").warn("shareToTikTok() Host Activity is null")
            return
        }

        TikTokShareUtils.shareVideo(activity, filePath)
    }

    fun shareToInstagramApp(activity: Activity?, filePath: String) {
        if (activity == null) {
            GourdLog.tag("VideoShareBottomViewModel").warn("shareToInstagram() Host Activity is null")
            return
        }

        ShareUtils.shareVideoToInstagram(activity, filePath)
    }

    fun shareToInstagram(filePath: String) {
        // Set up once: a later call with another path still exports from the first file.
        if (watermarkService == null) {
            this.watermarkService = Axis.getService(IVideoWatermarkService::class.java)
            watermarkService!!.init(null, File(filePath), 0)
            watermarkService!!.addListener(watermarkListener)
        }
        // Passes the logged-in uid as text when it is above 0, otherwise an empty string.
        watermarkService!!.exportInsMarkedVideo(
            if ((Axis.getService(LoginService::class.java)?.getUid() ?: 0L) > 0L) Axis.getService(
                LoginService::class.java
            )?.getUid().toString() else ""
        )
    }
    // 分享链接
    fun copyShareLink() {
        // Copies the same URL `prepareVideo` downloads, then fires `linkCopied`.
        copyToClipboard(getShareUrl(moment))
        linkCopied.setValue(true)
    }

    private fun getShareUrl(momentWrap: MomentWrap?): String {
        // Prefers the watermarked URL, then the plain URL, then "". With `sWaterVideoUrl` empty
        // and `sVideoUrl` "v.mp4", the result is "v.mp4".
        return if (!TextUtils.isEmpty(momentWrap?.tVideo?.sWaterVideoUrl ?: "")) {
            momentWrap?.tVideo?.sWaterVideoUrl
        } else {
            momentWrap?.tVideo?.sVideoUrl
        } ?: ""
    }

    private fun copyToClipboard(text: String) {
        // Plain text is placed under the clip label "Label".
        val clipboard: ClipboardManager? = mApplication.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Label", text)
        if (clip != null) {
            clipboard?.setPrimaryClip(clip)
        }
    }

    fun isLocalMoment(): Boolean {
        // Local moments carry an `iType` of -1; a null moment is never local.
        return moment != null && moment?.iType == -1
    }

    private fun isPostMomentEnabled(): Boolean {
        // True only when the AB flag `postMoment` is 1 and the user is not logged in; missing AB
        // info gives false.
        val abInfo = Axis.getService(ABTestService::class.java)?.curAbInfo ?: return false
        return abInfo.postMoment == 1 && Axis.getService(
            LoginService::class.java
        )?.isLogin() != true
    }

    fun isOwnMoment(): Boolean {
        // A logged-in user owns the moment when `lUid` equals their uid. A guest owns it only if
        // guest posting is enabled and a non-empty `sGuid` matches the device guid, taken from
        // CommonService or else AppConfig2.
        val isLogin = Axis.getService(LoginService::class.java)?.isLogin() == true
        return if (isLogin) {
            moment?.lUid == Axis.getService(LoginService::class.java)?.getUid()
        } else {
            isPostMomentEnabled() && !moment?.sGuid.isNullOrEmpty() && moment?.sGuid.equals(
                Axis.getService(CommonService::class.java)?.guid ?: AppConfig2.getGuid()
            )
        }
    }

    fun isVideoWallpaperEnabled(): Boolean {
        // Enabled only when AB info exists and `videoWallpaper` equals 1.
        val abInfo = Axis.getService(ABTestService::class.java)?.curAbInfo
        return abInfo != null && abInfo.videoWallpaper == 1
    }

    fun reportDownload(moment: MomentWrap?) {
        // The local count and the event update before the server call. A null moment skips them
        // but still reports with 0 and "" as its ids.
        moment?.apply {
            this.iDownloadNum++
            EventBus.getDefault().post(MomentDownloadedEvent(this))
        }
        newCall(
            reportService?.reportVideoDownload(
                moment?.lMomId ?: 0L,
                moment?.sMaterialId ?: "",
                moment?.sMaterialType ?: ""
            )
        ) {
            Log.d("VIDEO", "report result=" + it?.data)
        }
    }

    fun reportShare(moment: MomentWrap?, channel: String) {
        // Same order as `reportDownload`, with the share channel passed through to the report.
        moment?.apply {
            this.iShareNum++
            EventBus.getDefault().post(MomentSharedEvent(this))
        }
        newCall(
            reportService?.reportVideoShare(
                moment?.lMomId ?: 0L,
                moment?.sMaterialId ?: "",
                moment?.sMaterialType ?: "",
                channel
            )
        ) {
            Log.d("VIDEO", "report result=" + it?.data)
        }
    }

}
