package com.ai.fly.settings

import androidx.lifecycle.ViewModel
import com.ai.fly.base.service.CommonService
import tv.athena.core.axis.Axis

/** The debug screen's overrides of the device model and the device id, kept by CommonService. */
class DebugViewModel : ViewModel() {

    private val commonService: CommonService? = Axis.getService(CommonService::class.java)

    /** The device model the app is told to take for itself, empty for the real one. */
    fun getDeviceModel(): String? = commonService?.debugDeviceQuality

    fun setDeviceModel(model: String) {
        commonService?.setDebugDeviceQuality(model)?.subscribe()
    }

    /** The device id the app sends instead of its guid, empty for the guid. */
    fun updateGuid(guid: String) {
        commonService?.setDebugDeviceId(guid)
    }
}
