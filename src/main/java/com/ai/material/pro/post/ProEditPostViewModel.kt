/*
 * Starts a material upload through the service that Axis looks up, keeps the returned call so it
 * can be canceled, and publishes the upload's data, or null, through LiveData.
 */
package com.ai.material.pro.post

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.ai.material.pro.bean.ProMaterialPostParam
import com.ai.material.pro.post.bean.ProMaterialUploadResult
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.arch.viewmodel.CancelableCall

import io.reactivex.functions.Consumer

import tv.athena.core.axis.Axis

class ProEditPostViewModel(application: Application) : BaseAndroidViewModel(application) {

    /**
     * Set to result.data on success, or to null when the callback gets no result or a result
     * without data.
     */
    val materialUploadResult: MutableLiveData<ProMaterialUploadResult?> = MutableLiveData()

    /**
     * Holds only the latest upload call, because each new upload replaces it.
     */
    private var postCancelable: CancelableCall? = null

    /**
     * Does nothing when no upload has started or the call is already canceled.
     */
    fun cancelPost() {
        postCancelable?.run {
            if (!isCanceled) cancel()
        }
    }

    fun uploadProEditMaterial(postParam: ProMaterialPostParam, progress: Consumer<Float>?) {
        // If the service is missing or returns no call, no upload starts and the LiveData is not
        // updated.
        Axis.getService(ProEditPostService::class.java)?.let { service ->
            service.uploadProEditMaterial(postParam, progress)?.let {
                postCancelable = newCall(it) { result ->
                    if (result != null && result.data != null) {
                        materialUploadResult.value = result.data
                    } else {
                        materialUploadResult.value = null
                    }
                }
            }
        }
    }
}
