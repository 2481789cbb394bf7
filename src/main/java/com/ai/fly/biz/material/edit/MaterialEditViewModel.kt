/*
 * Loads one material by id from MaterialEditService and publishes the first returned item plus a
 * loading, success or error status as LiveData. It also holds a watermark-free grant that is used
 * up once: the flag and the LiveData value must both be true, and then each is reset. loadMaterial
 * lets only one request run at a time. setUserRank passes the rank to LoginService off the
 * caller's thread.
 */
package com.ai.fly.biz.material.edit

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ai.fly.R
import com.ai.fly.biz.material.edit.localvideoedit.ad.WatermarkAdHandle
import com.bi.basesdk.basic.SingleLiveEvent
import com.ai.fly.common.mvvm.UiState
import com.ai.fly.login.LoginService
import com.ai.fly.material.edit.MaterialEditService
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import app.log2.LogFacade
import rank.UserRankStore
import tv.athena.core.axis.Axis
import tv.athena.util.taskexecutor.CoroutinesTask
import tv.athena.util.taskexecutor.create

/**
  * 素材编辑
  */
class MaterialEditViewModel(private val context: Application) : BaseAndroidViewModel(context) {

    private val TAG = "MaterialEditViewModel"

    private val materialEditService = Axis.getService(MaterialEditService::class.java)!!

    /**
     * Status updates go through SingleLiveEvent, while the item and the watermark flag use plain
     * MutableLiveData.
     */
    private val _status = SingleLiveEvent<UiState>()
    val status: LiveData<UiState>
        get() = _status

    private val _materialItem = MutableLiveData<MaterialItem>()
    val materialItem: LiveData<MaterialItem>
        get() = _materialItem

    private val _watermarkFree = MutableLiveData(false)
    val watermarkFree : LiveData<Boolean>
        get() = _watermarkFree

    /**
     * Every assignment calls increaseWatermarkFreeTime, so setting this to true while
     * _watermarkFree already holds true uses up the grant at once.
     */
    var watermarkFreeEnabled = false
        set(value) {
            field = value
            increaseWatermarkFreeTime()
        }

    /**
     * True from the moment a request starts until its callback runs. It is cleared on both success
     * and failure, so a failed load can be retried.
     */
    private var loading = false
    fun loadMaterial(materialId: String) {
        if (!loading) {
            loading = true
            _status.postValue(UiState.LOADING)
            newCall(materialEditService.getMaterialById(materialId)) { result ->
                loading = false
                // Success needs both the response body and its data field to be non-null.
                if (result.data != null && result.data?.data != null) {
                    // Posts the first element, or null when the list is empty, yet the status is
                    // still SUCCESS in that case.
                    _materialItem.postValue(result.data?.data?.firstOrNull())
                    _status.postValue(UiState.SUCCESS)
                } else {
                    _materialItem.postValue(null)
                    // The server message is preferred, and the app_load_failed string is used when
                    // it is absent.
                    val msg = result.data?.msg ?: context.getString(R.string.app_load_failed)
                    _status.postValue(UiState.error(msg))
                }
            }
        } else {
            // A call made while a request is in flight starts no second request; it only posts
            // LOADING again.
            _status.postValue(UiState.LOADING)
        }
    }

    fun setWatermarkFree(free: Boolean) {
        _watermarkFree.postValue(free)
        increaseWatermarkFreeTime()
    }

    fun setUserRank(userRank: Int) {
        // Runs the LoginService call as a task on CoroutinesTask.defaultContext, not on the
        // calling thread.
        create {
            Axis.getService(LoginService::class.java)?.setUserRank(userRank)
        }.setTaskContext(CoroutinesTask.defaultContext)
            .start()
    }

    private fun increaseWatermarkFreeTime() {
        // This reads the current LiveData value, so a value sent just before by postValue may not
        // be visible yet.
        if (watermarkFreeEnabled && _watermarkFree.value == true) {
            WatermarkAdHandle.recordFreeTimeUsed()
            _watermarkFree.postValue(false)
            // This assignment calls the setter again, which calls this method again, but the check
            // above now fails, so the recursion stops after one level.
            watermarkFreeEnabled = false
            LogFacade.info(TAG, "watermarkFreeTimeIncrease done")
        }
    }

}
