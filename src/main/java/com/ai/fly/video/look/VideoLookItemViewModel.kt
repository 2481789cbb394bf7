/*
 * Drives one moment's page: it publishes a video post, downloads a moment, clears its new flag,
 * and reports post errors and status. postVideo starts a cancelable call and turns its progress
 * and final response into UiState values on postStateEvent. isUploading and isPublished both read
 * the last state held by that same event. download reads and writes downloadState, a pair of a
 * success flag and a string, and skips the service call once a success is stored. The services are
 * looked up through Axis when the view model is built and are nullable, so every call on them goes
 * through a safe call.
 */
package com.ai.fly.video.look

import android.annotation.SuppressLint
import android.app.Application
import android.util.Pair
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.base.wup.VF.PostMomentRsp
import com.bi.basesdk.basic.SingleLiveEvent
import com.ai.fly.common.mvvm.UiState
import com.ai.fly.login.LoginService
import com.ai.fly.settings.FeedbackService
import com.ai.fly.utils.VideoMediaHelper
import com.ai.fly.video.R
import com.ai.fly.video.StatusVideoService
import com.ai.fly.video.VideoService
import com.talmetec.utils.DeviceUtils
import com.dralavo.arch.viewmodel.ApiResponse
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.arch.viewmodel.CancelableCall
import com.dralavo.arch.viewmodel.ResultCallback
import com.dralavo.log.GourdLog
import com.dralavo.net.wup.converter.WupResult
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import post.VideoPostParams
import statistics.StatisticsManager
import tv.athena.core.axis.Axis
import java.util.HashMap

class VideoLookItemViewModel(context: Application) : BaseAndroidViewModel(context) {

    private val appContext = context

    /**
     * Holds the call from the latest postVideo so that cancelPost can cancel it; it stays null
     * until postVideo starts a post.
     */
    private var postCall : CancelableCall? = null

    //the state of  the video downloading
    val downloadState = SingleLiveEvent<Pair<Boolean, String>> ()

    private val videoService = Axis.getService(VideoService::class.java)
    private val loginService = Axis.getService(LoginService::class.java)
    private val statusVideoService = Axis.getService(StatusVideoService::class.java)

    /**
     * Returns true only while the last UiState has state 0; before any post the value is null, so
     * this returns false.
     */
    fun isUploading() : Boolean {
        return postStateEvent.value?.state == 0
    }

    /**
     * Reads state 1 as already published; postVideo checks this to avoid posting the same video
     * twice.
     */
    fun isPublished() : Boolean{
        return postStateEvent.value?.state == 1
    }

    val postStateEvent = SingleLiveEvent<UiState>()

    fun isLoggedIn(): Boolean{
        return loginService?.isLogin == true
    }

    /**
     * Looks the service up again instead of using the statusVideoService field, and drops the
     * response through ignoreResult.
     */
    fun clearNewFlag(momID: Long) {
        newCall(Axis.getService(StatusVideoService::class.java)
            ?.clearNewFlag(momID), this::ignoreResult)
    }

    /**
     * Does nothing when no post was started or when the call is already canceled.
     */
    fun cancelPost() {
        postCall?.let { call ->
            if (!call.isCanceled){
                call.cancel()
            }
        }
    }

    /**
     * Emits LOADING, then starts postMoment; each progress callback becomes UiState.progress and
     * the final response goes to handlePostResult. postCall is replaced, so only the newest call
     * can be canceled.
     */
    fun postVideo(videoPostParams: VideoPostParams) {
        if(!isPublished()){
            postStateEvent.postValue(UiState.LOADING)
            postCall = newCall(videoService?.postMoment(videoPostParams) { progress ->
                postProgress(progress)
            }, { result -> handlePostResult(result) })
        }else{
            // Already published: emit the current state again
            postStateEvent.postValue(postStateEvent.value)
        }
    }

    @SuppressLint("CheckResult")
    fun reportPostError(videoPath: String, biId: String?, exportStartTimeMs: Long, exception: Throwable?) {
        // Reading the media info runs on the io scheduler, and the returned subscription is not
        // kept.
        Observable.just(videoPath)
            .subscribeOn(Schedulers.io())
            .map {
                // Throwing here goes to the empty error handler, so neither feedback nor a
                // Crashlytics record is sent.
                VideoMediaHelper.getVideoInfo(videoPath) ?: throw Exception("videoMediaInfo is null")
            }
            .subscribe({ videoMediaInfo ->
                val extInfo = HashMap<String, String>()
                // The value is divided by 1000 as given, so 4500 becomes "4".
                extInfo["spend_time"] = "" + exportStartTimeMs / 1000 //耗时
                // The size is turned into whole kilobytes, so 2,048,000 bytes becomes "2000".
                extInfo["video_size"] = (videoMediaInfo.size / 1024).toString()

                Axis.getService(FeedbackService::class.java)
                    ?.feedbackAppError(extInfo, 1, biId)

                // The exception is recorded only after the feedback call, and only when the media
                // info was read.
                if (null != exception)
                    FirebaseCrashlytics.getInstance().recordException(exception)

            }, {

            })
    }

    /**
     * 上报发表视频时的状态。
     *
     * @param materialId 素材id
     */
    fun reportPostStatus(postKey: String, materialId: String?, costMs: Long) {
        // Without a material id no event is reported.
        if (materialId == null) {
            return
        }
        val map = HashMap<String, String>()
        map["material_id"] = materialId
        map["device_model"] = DeviceUtils.getPhoneModel()
        // Integer division drops the remainder, so 12,999 ms becomes "12".
        map["spend_time"] = "" + costMs / 1000
        // The !! throws a NullPointerException if getInstance returns null.
        StatisticsManager.getInstance()!!.reportEvent(postKey, "postStatus", map)
    }

    /**
     * A null progress value is dropped, so no UiState is emitted for it.
     */
    private fun postProgress(progress: Float?) {
        progress?.let {
            postStateEvent.postValue(UiState.progress(progress))
        }
    }

    private fun ignoreResult(result: ApiResponse<*>) { }

    /**
     * Checks run in order: first a transport error, then missing data, then the WupResult code. A
     * negative code shows the server's sMsg, or a fallback string when the body is null. Only a
     * code of zero or more emits SUCCESS.
     */
    private fun handlePostResult(e : ApiResponse<*>){
        val errMsg = appContext.getString(R.string.post_video_failed)
        if (e.error != null) {
            postStateEvent.postValue(UiState.error(Exception(errMsg,     e.error)))
            GourdLog.tag(TAG).logError(e.error, "postMoment")
        } else if (e.data == null) {
            val exception = Exception("PostMomentRsp is null")
            GourdLog.tag(TAG).logError(exception, "postMoment")
            postStateEvent.postValue(UiState.error(exception))
        } else {
            // The cast assumes the response data is a WupResult; any other type throws
            // ClassCastException.
            val result = e.data as WupResult<*>

            if (result.code < 0) {
                val data: PostMomentRsp? = result.data as PostMomentRsp?
                postStateEvent.postValue(UiState.error(Exception(data?.sMsg ?: appContext.getString(R.string.post_video_failed_no_login))))
            } else {
                // On this branch the body is cast to PostMomentRsp before it is logged.
                GourdLog.tag(TAG).logInfo((result.data as PostMomentRsp).toString())
                postStateEvent.postValue(UiState.SUCCESS)
            }
        }
    }

    /**
     * When a success is already stored, the same value is set again so observers get it without a
     * service call. Otherwise a null wrap does nothing.
     */
    fun download(wrap: MomentWrap?) {
        val pair = downloadState.value
        if (pair?.first == true) {//Already downloaded
            downloadState.value = downloadState.value
        } else wrap?.also {
            newCall(statusVideoService
                ?.download(wrap.lMomId), object : ResultCallback<Pair<Boolean, String>> {
                override fun onResult(result: ApiResponse<Pair<Boolean, String>>) {
                    //error handle
                    if (result.error != null) {
                        // A failure is stored as (false, ""), so the next download call tries
                        // again.
                        downloadState.value = Pair(false, "")
                        GourdLog.printError(result.error)
                    } else {
                        // The service's pair is stored as is; a null or false flag allows a retry
                        // later.
                        downloadState.value = result.data
                    }
                }
            })
        }
    }

    companion object {
        private const val TAG = "VideoLookItemViewModel"
    }
}
