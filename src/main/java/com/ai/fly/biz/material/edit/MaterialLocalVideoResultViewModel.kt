/*
 * Shares a finished local video to Instagram: it lazily obtains the video watermark service, asks
 * it to export a marked copy tagged with the logged-in uid, and relays the service's callbacks to
 * shareInsStatus as loading, result or failure states. The listener is registered once with the
 * service and is cancelled and removed in onCleared.
 */
package com.ai.fly.biz.material.edit

import android.app.Application
import com.ai.fly.R
import com.bi.basesdk.basic.SingleLiveEvent
import com.ai.fly.common.mvvm.UiState
import com.ai.fly.login.LoginService
import com.bi.baseapi.service.watermark.IVideoWatermarkService
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import tv.athena.core.axis.Axis
import java.io.File

class MaterialLocalVideoResultViewModel(val mApplication: Application): BaseAndroidViewModel(mApplication) {
    private var watermarkService: IVideoWatermarkService? = null
    val shareInsStatus = SingleLiveEvent<UiState>()
    private val spareEvent = SingleLiveEvent<UiState>()
    private val watermarkListener = object : IVideoWatermarkService.Listener {
        override fun onSuccess(file: File) {
            // Ignores a finished file that is not the same instance as the service's
            // Instagram-marked file.
            if (watermarkService?.getInsMarkedVideoFile() !== file) return
            shareInsStatus.postValue(UiState.result(file.absolutePath))
        }

        override fun onError(tr: Throwable) {
            shareInsStatus.postValue(UiState.failure(mApplication.getString(R.string.share_error)))
        }

        override fun onProgress(progress: Int) {
            // Posts one fixed loading state; the progress value is not forwarded.
            shareInsStatus.postValue(UiState(1, mApplication.getString(R.string.str_loading)))
        }
    }
    fun cancelWatermarkService() {
        watermarkService?.cancel()
    }

    override fun onCleared() {
        super.onCleared()
        cancelWatermarkService()
        // Cancels any running export first, then detaches the listener so no late callback posts.
        watermarkService?.removeListener(watermarkListener)
    }
    fun shareToInstagram(filePath: String) {
        // Created and initialised only once, so the file of the first call is the one passed to
        // init; later paths are not re-initialised.
        if (watermarkService == null) {
            watermarkService = Axis.getService(IVideoWatermarkService::class.java)
            watermarkService!!.init(null, File(filePath), 0)
            watermarkService!!.addListener(watermarkListener)
        }
        // Sends the uid as text when it is positive, otherwise an empty string, also when no
        // LoginService is found.
        watermarkService!!.exportInsMarkedVideo(Axis.getService(LoginService::class.java)?.run {
            if (uid > 0) {
                "$uid"
            } else {
                ""
            }
        } ?: "")
    }
}
