/*
 * A view model that uploads a video post through the video service and publishes loading,
 * progress, error and success states on a single-live event for the screen. Upload callbacks go to
 * companion functions that take the view model explicitly. These post a state from the response,
 * checking in turn for a transport error, an empty body, a negative result code, and then success.
 * It also sends share-log and material-record requests, whose responses are only printed or
 * logged.
 */
package com.ai.fly.biz.material.edit

import android.app.Application
import com.ai.fly.R
import com.ai.fly.base.wup.VF.MaterRecordWrap
import com.ai.fly.base.wup.VF.PostMomentRsp
import com.bi.basesdk.basic.SingleLiveEvent
import com.ai.fly.common.mvvm.UiState
import com.ai.fly.login.LoginService
import com.ai.fly.material.edit.MaterialEditService
import com.ai.fly.video.VideoService
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.arch.viewmodel.ApiResponse
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.arch.viewmodel.CancelableCall
import com.dralavo.log.GourdLog
import com.dralavo.net.wup.converter.WupResult
import com.sensetime.stmobile.utils.LogUtils
import post.VideoPostParams
import tv.athena.core.axis.Axis

class MaterialEditResultViewModel(appContext: Application) : BaseAndroidViewModel(appContext) {
    private val application: Application = appContext
    /**
     * Resolved eagerly with !!, so creating the view model throws if no VideoService is
     * registered.
     */
    private val videoService: VideoService = Axis.getService(VideoService::class.java)!!

    @Suppress("MemberVisibilityCanBePrivate")
    val loginService = Axis.getService(LoginService::class.java)

    /**
     * The edit service is resolved on first use of service, not at construction.
     */
    private val materialEditServiceLazy =
        lazy { Axis.getService(MaterialEditService::class.java)!! }

    val service: MaterialEditService
        get() = materialEditServiceLazy.value

    var postCall: CancelableCall? = null

    val resultLiveData = SingleLiveEvent<UiState>()

    val isPosting: Boolean
        get() = resultLiveData.value?.status == 1

    companion object {

        private fun onReportError(response: ApiResponse<*>?) {
            if (response != null) {
                response.error?.printStackTrace()
            }
        }

        private fun logResponse(response: ApiResponse<*>) {
            LogUtils.e("TAG", response.toString());
        }

        private fun onPostProgress(vm: MaterialEditResultViewModel, progress: Float?) {
            // A null progress returns before anything is posted, so observers see only numeric
            // progress.
            vm.resultLiveData.postValue(UiState.progress(progress ?: return))
        }

        private fun onPostMomentResult(vm: MaterialEditResultViewModel, response: ApiResponse<*>) {
            val errMsg = vm.application.getString(R.string.post_video_failed)
            // Each failed check posts an error state and returns, so only a response with a
            // non-negative code reaches SUCCESS.
            if (response.error != null) {
                vm.resultLiveData.postValue(UiState.error(Exception(errMsg, response.error)))
                GourdLog.tag("MaterialEditResultViewModel").error(response.error, "postMoment")
                return
            }
            val result = response.data
            if (result == null) {
                val exception = Exception("PostMomentRsp is null")
                GourdLog.tag("MaterialEditResultViewModel").error(exception, "postMoment")
                vm.resultLiveData.postValue(UiState.error(exception))
                return
            }
            val rspWrap = result as WupResult<*>
            if (rspWrap.code < 0) {
                // The server's message is preferred, and the not-logged-in failure text is used
                // when there is no body or no message.
                val momentRsp = rspWrap.data as PostMomentRsp?
                var tips: String
                if (momentRsp != null && momentRsp.sMsg != null) {
                    tips = momentRsp.sMsg
                } else {
                    tips = vm.application.getString(R.string.post_video_failed_no_login)
                }
                vm.resultLiveData.postValue(UiState.error(Exception(tips)))
            } else {
                GourdLog.tag("MaterialEditResultViewModel").info((rspWrap.data as PostMomentRsp).toString())
                vm.resultLiveData.postValue(UiState.SUCCESS)
            }
        }
    }

    fun postVideo(postParams: VideoPostParams) {
        if (isPosting)
            // While a post is in flight, the current state is posted again so observers are
            // notified, and no second upload starts.
            resultLiveData.postValue(resultLiveData.value)
        else {
            resultLiveData.postValue(UiState.LOADING)
            // The call handle is kept in postCall, and both progress and the final response go to
            // the companion handlers with this view model.
            postCall = newCall(
                videoService.postMoment(postParams) { progress -> onPostProgress(this, progress) }
            ) { response -> onPostMomentResult(this, response) }
        }
    }

    fun reportShareMaterialLog(materialId: String, channel: String) {
        val call = service.reportShareMaterialLog(materialId, channel)
        newCall(call) { response -> onReportError(response) }
    }

    fun recordMaterial(mMaterialItem: MaterialItem) {
        val loginService = Axis.getService(LoginService::class.java)
        // No record is sent when the user is signed out or for the image editor's own id.
        if (loginService?.isLogin() == true && mMaterialItem.biId != "image_editor_bi_id") {
            val list = ArrayList<MaterRecordWrap>()
            val rec: MaterRecordWrap? = MaterRecordWrap()
            rec?.let {
                rec.sMatName = mMaterialItem.biName
                rec.sMatPic = mMaterialItem.biImg
                rec.sMatId = mMaterialItem.biId
                // The make time is in whole seconds, e.g. 1_234_567 ms gives 1_234.
                rec.lMakeTime = System.currentTimeMillis() / 1000
                list.add(rec)
                val call = Axis.getService(LoginService::class.java)!!.postMaterialRecord(list)
                // The response is only logged, and failures are not surfaced to the UI.
                newCall(call) { response -> logResponse(response) }
            }
        }
    }

}
