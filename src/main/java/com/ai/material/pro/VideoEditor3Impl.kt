/*
 * Registered as the IVideoEditor3Service implementation. init configures SkyLog and subscribes a
 * listener to the Venus resource service, and that listener passes "venus" model file paths to
 * SkyApi as face model paths. Models that were already loaded are picked up by the listener's init
 * block, and later downloads arrive through onSingleVenusSuccess. Both paths go through setSdk.
 * startProHomeActivity only opens the professional home screen.
 */
package com.ai.material.pro

import android.content.Context
import android.os.Build
import app.log2.LogFacade
import com.ai.material.IVideoEditor3Service
import com.ai.material.pro.ui.home.ProMaterialHomeActivity
import com.dralavo.venus.VenusResourceService
import com.dralavo.venus.VenusListener
import com.dralavo.venus.bean.VenusErrorInfo
import com.yy.skymedia.SkyApi
import com.yy.skymedia.SkyLog
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

@ServiceRegister(serviceInterface = IVideoEditor3Service::class)
class VideoEditor3Impl : IVideoEditor3Service {

    private val venusResourceListener =
        object : VenusListener {
            // This is the one model type the listener asks for, and the init block uses it as the
            // query key.
            private val NEED_VENUS_TYPE = arrayOf("venus")
            override fun validModelTypeList(): Array<String>? {
                return NEED_VENUS_TYPE
            }

            override fun onSingleVenusLoading(modelType: String, circularProgress: Float) {
            }

            override fun onSingleVenusSuccess(modelType: String, filePaths: Array<String>?) {
                if (null != filePaths && filePaths.isNotEmpty()) {
                    setSdk(modelType, filePaths as Array<out String>)
                } else {
                    LogFacade.debugDefault(TAG, "type = $modelType is not ready")
                }
            }

            override fun onSingleVenusFail(
                modelType: String,
                throwable: Throwable?,
                venusErrorInfo: VenusErrorInfo?,
            ) {
                LogFacade.debugDefault(
                    TAG,
                    "type = $modelType throw exception : ${throwable?.localizedMessage}"
                )
            }

            // This block runs when VideoEditor3Impl is constructed, before init registers the
            // listener, so models that are already loaded get applied without waiting for a
            // callback. Entries whose path array is null or empty are only logged.
            init {
                Axis.getService(VenusResourceService::class.java)?.getVenusModelHadLoadList(
                    *NEED_VENUS_TYPE
                )?.let { it ->
                    for (item in it.entries) {
                        if (null != item.value && item.value!!.size > 0) {
                            setSdk(item.key, item.value!!)
                        } else {
                            LogFacade.debugDefault(TAG, "type = ${item.value} is not ready")
                        }
                    }
                }
            }
        }

    private fun setSdk(singleType: String, filePaths: Array<out String>) {
        // On API level S (31) and above the paths never reach SkyApi, because every call returns
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) return
        LogFacade.info(TAG, "SkyApi set $singleType : ${filePaths.joinToString()}")
        // Any type other than "venus" is logged and otherwise ignored.
        when (singleType) {
            "venus" -> {
                SkyApi.setVenusFaceModelPaths(filePaths)
            }
        }
    }

    override fun init() {
        SkyLog.setLevel(4)
        SkyLog.setOnLogCallback(SkyLogImpl())
        // Without this service, no face model paths are ever set, because the listener's init
        // block queries the same service.
        val venusService = Axis.getService(VenusResourceService::class.java)
        if (null != venusService) {
            venusService.register(venusResourceListener)
        } else {
            LogFacade.debugDefault(TAG, "videoeditor3 need venus!")
        }
    }

    override fun startProHomeActivity(context: Context) {
        ProMaterialHomeActivity.launch(context)
    }

    companion object {
        private const val TAG = "com.ai.material.pro.VideoEditor3Impl"
    }

}
