/*
 * Runs a custom template post through CustomTmpPostService and sends its state to observers
 * through resultLiveData. startPost passes a listener whose progress and result callbacks write
 * into the single shared postResult and post it each time. startPost also wraps the returned
 * Observable in a cancelable call, which it keeps in currentCall. cancelPost uses currentCall to
 * stop that post.
 */
package com.dralavo.templatemaker.post

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bi.basesdk.basic.SingleLiveEvent
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.arch.viewmodel.CancelableCall
import com.dralavo.templatemaker.post.bean.CustomTmpPostParam
import com.dralavo.templatemaker.post.bean.CustomTmpPostResult
import tv.athena.core.axis.Axis
import share.ShareData.ShareStatusInfo

class CustomServiceViewModel(application: Application) : BaseAndroidViewModel(application) {

     fun startPost(customEffectParam: CustomTmpPostParam) {
        val customTmpPostService = Axis.getService(CustomTmpPostService::class.java)
        val postCustomTmp = customTmpPostService?.postCustomTmp(customEffectParam, object : PostListener {

            // This is the background video stage. Template progress stays at 0, and resultCode 3
            // marks the stage.
            override fun onBgVideoProgress(progress: Float) {
                postResult.bgVideoPostProgress = progress
                postResult.customTmpPostProgress = 0F
                postResult.resultCode = 3
                resultLiveData.postValue(postResult)
            }

            // In the template stage, background video progress is fixed at 1. resultCode 4 marks
            // the stage.
            override fun onCustomTmpProgress(progress: Float) {
                postResult.bgVideoPostProgress = 1F
                postResult.customTmpPostProgress = progress
                postResult.resultCode = 4
                resultLiveData.postValue(postResult)
            }

            // The parameter has the same name as the field, so the qualified this is needed to
            // copy into the shared object.
            override fun onPostResult(postResult: CustomTmpPostResult) {
                this@CustomServiceViewModel.postResult.resultCode = postResult.resultCode
                this@CustomServiceViewModel.postResult.tmpPostServerCode = postResult.tmpPostServerCode
                this@CustomServiceViewModel.postResult.tmpPostServerMsg = postResult.tmpPostServerMsg
                this@CustomServiceViewModel.postResult.momentWrap = postResult.momentWrap
                resultLiveData.postValue(this@CustomServiceViewModel.postResult)
            }

        })

        // The call is stored so cancelPost can reach it. A second startPost replaces the stored
        // reference.
        currentCall = newCall(postCustomTmp) {
            val error = it.error
            // On success, the fields of the emitted result are copied into postResult. If the
            // error is itself a CustomTmpPostResult, that error object is posted instead. Any
            // other error posts nothing.
            if (error == null) {
                it.data?.let { result ->
                    postResult.resultCode = result.resultCode
                    postResult.tmpPostServerCode = result.tmpPostServerCode
                    postResult.tmpPostServerMsg = result.tmpPostServerMsg
                    postResult.momentWrap = result.momentWrap
                }
                resultLiveData.postValue(postResult)
            } else if (error is CustomTmpPostResult) {
                resultLiveData.postValue(error)
            }
        }
    }

    fun cancelPost() {
        // Does nothing if no post has started or the call is already canceled.
        currentCall?.let { if (!it.isCanceled) it.cancel() }
    }

    val uiEvent: SingleLiveEvent<ShareStatusInfo> = SingleLiveEvent<ShareStatusInfo>()

    var currentCall: CancelableCall? = null

    /**
     * Every callback mutates and reposts this one instance, so observers get the same object each
     * time.
     */
    val postResult = CustomTmpPostResult()

    val resultLiveData: MutableLiveData<CustomTmpPostResult> = MutableLiveData<CustomTmpPostResult>()
}
