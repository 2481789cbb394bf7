/*
 * Drives sharing a video to Instagram with a watermark. shareToInstagram fetches the watermark
 * service from Axis on first use, registers an inner listener, and asks for an Instagram-marked
 * export. The listener turns the service callbacks into UiState values on shareInsStatus, and
 * onCleared cancels the work and unregisters the listener.
 */
package com.dralavo.templatemaker

import android.app.Application
import com.bi.basesdk.basic.SingleLiveEvent
import com.ai.fly.common.mvvm.UiState
import com.ai.fly.login.LoginService
import com.bi.baseapi.service.watermark.IVideoWatermarkService
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import java.io.File
import tv.athena.core.axis.Axis

class CustomInsShareViewModel(val mApplication: Application): BaseAndroidViewModel(mApplication) {
    /**
     * Created once by the first shareToInstagram and then reused, so init runs only with that
     * first file path.
     */
    private var watermarkService: IVideoWatermarkService? = null

    val shareInsStatus = SingleLiveEvent<UiState>()

    private val watermarkListener: WatermarkListener = WatermarkListener()

    fun cancelWatermarkService() {
        watermarkService?.cancel()
    }


    inner class WatermarkListener: IVideoWatermarkService.Listener {
        override fun onError(tr: Throwable) {
            shareInsStatus.postValue(UiState.error(mApplication.getString(R.string.share_error)))
        }

        override fun onProgress(progress: Int) {
            // The progress value is ignored; each report posts the same loading state with code 1.
            shareInsStatus.postValue(UiState(1, mApplication.getString(R.string.str_loading)))
        }

        override fun onSuccess(file: File) {
            // Uses an identity check, so success is posted only for the exact File object the
            // service exposes as its Instagram-marked output.
            if (watermarkService?.insMarkedVideoFile === file) {
                shareInsStatus.postValue(UiState.success(file.absolutePath))
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        cancelWatermarkService()
        watermarkService?.removeListener(watermarkListener)
    }

    fun shareToInstagram(filePath: String) {
        if (watermarkService == null) {
            watermarkService = Axis.getService(IVideoWatermarkService::class.java)
            watermarkService!!.init(null, File(filePath), 0)
            watermarkService!!.addListener(watermarkListener)
        }
        // The uid is passed as text only when it is positive; a uid of 0 or a missing login
        // service passes an empty string.
        watermarkService!!.exportInsMarkedVideo(if ((Axis.getService(LoginService::class.java)?.uid ?: 0L) > 0L) Axis.getService(LoginService::class.java)?.uid.toString() else "")
    }

}
