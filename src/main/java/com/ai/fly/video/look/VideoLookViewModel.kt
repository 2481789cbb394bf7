/*
 * Deletes moments and publishes the outcome. deleteMoment sets LOADING on deleteState and calls
 * the service's delete. handleDeleteResult then sets a failure or SUCCESS, and on success it also
 * sets deletedMoment. The instance also deletes the user's own moments when a MomentRemoveEvent
 * arrives on EventBus. It registers with the bus in init and unregisters in onCleared, so the bus
 * stops holding it once it is cleared.
 */
package com.ai.fly.video.look

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.ai.fly.base.wup.VF.MomentWrap
import com.bi.basesdk.basic.SingleLiveEvent
import com.ai.fly.common.mvvm.UiState
import com.ai.fly.video.R
import com.ai.fly.video.StatusVideoService
import com.dralavo.arch.viewmodel.ApiResponse
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.log.GourdLog
import event.MomentRemoveEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tv.athena.core.axis.Axis

class VideoLookViewModel(context: Application) : BaseAndroidViewModel(context) {

    //the state of the video delete
    val deleteState = SingleLiveEvent<UiState> ()

    val deletedMoment = MutableLiveData<MomentWrap> ()

    private val appContext = context

    private val statusVideoService = Axis.getService(StatusVideoService::class.java)

    init {
        EventBus.getDefault().register(this)
    }

    fun setEntryPoint(enterPoint: String) {
        // The entry point is not kept
    }

    fun deleteMoment(wrap: MomentWrap?) {
        // While deleteState holds state 3, the call returns without starting a request.
        if (deleteState.value?.state == 3) {
            return
        }

        // A null wrap changes no state and makes no request.
        wrap?.also {
            deleteState.value = UiState.LOADING
            newCall(statusVideoService?.delete((it.lMomId)), { result ->
                handleDeleteResult(wrap, result)
            })
        }
    }

    private fun handleDeleteResult(wrap: MomentWrap, result : ApiResponse<*>) {
        if(result.error != null){
            val errorMsg  = appContext.getString(R.string.delete_failure)
            // The error is logged before the failure state is emitted with a localized message.
            GourdLog.tag(TAG).logException(result.error)
            deleteState.value = UiState.failure(errorMsg)
        }else{
            deleteState.value = UiState.SUCCESS
            // deletedMoment is set after SUCCESS. Because MutableLiveData keeps its last value,
            // observers that attach later also receive the removed moment.
            deletedMoment.value = wrap
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, which is the thread where
     * deleteMoment writes its LiveData values.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event : MomentRemoveEvent) {
       // Only events marked as the user's own moment are handled, and a null moment is skipped.
       if (event.isMyMoment) {
           event.moment?.also {
               deleteMoment(it)
           }
       }
    }

    override fun onCleared() {
        super.onCleared()
        // Unregistering here matches the registration in init.
        EventBus.getDefault().unregister(this)
    }

    companion object {
        private const val TAG = "VideoLookViewModel"
    }

}
