/*
 * Loads the gallery category list from the OnlineGalleryInternal service and publishes it in
 * cateResult. loadCates passes the service call to newCall, and the callback hands the response to
 * handleCateResult.
 */
package com.dralavo.onlinegallery

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.dralavo.arch.viewmodel.ApiResponse
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.log.Logger
import com.dralavo.onlinegallery.bean.OnlineImage
import com.dralavo.onlinegallery.bean.OnlineImageCateRsp as GalleryCateResult
import response.NotificationResponse
import tv.athena.core.axis.Axis

class OnlineGalleryViewModel(application: Application)
    : BaseAndroidViewModel(application) {
    /**
     * The !! throws when the view model is constructed if Axis has no OnlineGalleryInternal
     * registered.
     */
    private val gallery = Axis.getService(OnlineGalleryInternal::class.java)!!
    val cateResult = MutableLiveData<NotificationResponse<GalleryCateResult>>()
    val image = MutableLiveData<OnlineImage>()

    private fun handleCateResult(response: ApiResponse<NotificationResponse<GalleryCateResult>?>?) {
        // A null response returns early and leaves cateResult unchanged.
        response ?: return
        if (response.error != null) {
            Logger.d("OnlineGalleryViewModel", response.error)
        } else {
            val t = response.data
            if (t?.error != null) {
                Logger.d("OnlineGalleryViewModel", t.error)
            }
        }
        // This is set even after an error was logged, so observers can receive null or a response
        // that carries an error, and must check it themselves.
        cateResult.value = response.data
    }

    fun loadCates() {
        newCall(gallery.getGalleryCate()) {
            handleCateResult(it)
        }
    }


}
