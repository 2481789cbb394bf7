/*
 * Drives the local-video material edit screen: it works out whether a material must be unlocked by
 * sharing, downloads and unzips edit resources while publishing progress and outcome through
 * statusLiveData, and sends make and download reports to the server and statistics events. Each
 * report method builds a call from the lazily fetched MaterialEditService and runs it with
 * newCall, whose callback only prints or logs the result. The share-unlock flag is shared state:
 * parseLock sets it from stored preferences, unlockShare clears and persists it, and
 * canShareToWhatsapp reads it. startDownloadAndUnzip keeps its call so cancelExport can cancel it.
 */
package com.ai.fly.biz.material.edit

import android.app.Application
import android.content.pm.PackageManager
import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import com.ai.fly.base.bean.RestResponse
import com.ai.fly.biz.material.DownloadProgressListener
import com.ai.fly.biz.material.edit.localvideoedit.LocalVideoEditDownloader
import com.ai.fly.common.mvvm.UiState
import com.ai.fly.material.edit.MaterialEditService
import com.bi.basesdk.pojo.MaterialItem
import com.talmetec.utils.DeviceUtils
import com.dralavo.arch.viewmodel.ApiResponse
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.arch.viewmodel.CancelableCall
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.PrefUtils
import com.dralavo.log.Logger
import com.dralavo.storage.downloader.DownloadProgress
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import statistics.StatisticsManager
import tv.athena.core.axis.Axis

class MaterialLocalVideoEditViewModel(application: Application) : BaseAndroidViewModel(application) {
    private val tag = "MaterialLocalVideoEdit"
    /**
     * Carries download state: set to status 3 when a download starts, then progress, error or
     * success, or CANCELED from cancelExport.
     */
    val statusLiveData = MutableLiveData<UiState>()
    /**
     * Resolved on first use and asserted non-null, so the first report call throws if the service
     * is not registered.
     */
    val service by lazy { Axis.getService(MaterialEditService::class.java)!! }
    /**
     * Written on an io thread by parseLock and unlockShare, read by canShareToWhatsapp; only items
     * with biRequired 2 set it to true.
     */
    var needShareUnlock = false
    /**
     * Holds the latest download call so cancelExport can reach it; it is not cleared after
     * completion.
     */
    var resourceCall: CancelableCall? = null
    private fun reportMakeMaterialError(result: ApiResponse<RestResponse<Void>>?) {
        result?.error?.printStackTrace()
    }
    private fun reportError(result: ApiResponse<RestResponse<Void>>?) {
        result?.error?.printStackTrace()
    }
    private fun reportMaterialMakeDetailError(result: ApiResponse<RestResponse<Void>>?) {
        result?.error?.printStackTrace()
        Logger.log(tag,"reportMaterialMakeDetail ${result?.data?.toString()}")
    }
    private fun reportCancelExport(result: ApiResponse<RestResponse<Void>>?) {
        result?.error?.printStackTrace()
        Logger.log(tag,"reportCancelExport ${result?.data?.toString()}")
    }
    private fun reportSourceDownload(result: ApiResponse<RestResponse<Void>>?) {
        result?.error?.printStackTrace()
        Logger.log(tag,"reportSourceDownload ${result?.data?.toString()}")
    }
    fun reportMakeMaterialStart(materialId: String) {
        // Status 0 marks a start; reportMakeMaterialResult sends 1 for success and 2 for failure
        // through the same endpoint.
        val reportCall = service.reportMakeMaterialLog(materialId, 0)
        newCall(reportCall) {
            reportMakeMaterialError(it)
        }
    }

    fun reportMaterialMakeDetail(materialId: String, spendTime: Int) {
        // Last argument 0 here, while reportMaterialMakeResult sends 1 through the same endpoint.
        val reportDetail = service.reportMaterialMakeDetail(materialId, spendTime, 0)
        newCall(reportDetail) {
            reportMaterialMakeDetailError(it)
        }
    }

    fun reportSourceDownload2(bi_id: String, sourceId: Int, storeType: Int, size: Long, url: String, rawUrl: String?) {
        val reportDetail = service.reportSourceDownload(bi_id, sourceId, storeType, size, url, rawUrl)
        newCall(reportDetail) {
            reportSourceDownload(it)
        }
    }

    fun reportSaveFailed(item: MaterialItem) {
        // Sends the failure status 2 to the server before the statistics event.
        reportMakeMaterialResult(item.biId, false)
        val params = HashMap<String, String>()
        params["material_id"] = item.biId
        params["material_name"] = item.biName
        params["from"] = "material_edit"
        params["sdkEngine"] = "" + item.sdkEngine
        StatisticsManager.getInstance().onEvent("MaterialLocalVideoSaveFailed", "", params)
    }
    fun trackExportSpendTime(startTime: Long, materialId: String?, sdkEngine: Int) {
        // A null id sends nothing, neither the statistics event nor either server report.
        if (materialId == null) return
        val spendTime = (SystemClock.elapsedRealtime() - startTime)
        val params = HashMap<String, String>()
        params["material_id"] = materialId
        params["device_model"] = DeviceUtils.getPhoneModel()
        // Whole seconds, truncated: 12500 ms elapsed becomes "12", and the same 12 goes to
        // reportMaterialMakeDetail.
        params["spend_time"] = (spendTime / 1000).toString()
        params["sdkEngine"] = sdkEngine.toString()
        StatisticsManager.getInstance().onEvent("MaterialLocalVideoExportSpendTime", "content", params)
        reportMakeMaterialResult(materialId, true)
        reportMaterialMakeDetail(materialId, (spendTime / 1000).toInt())
    }
    fun reportMakeMaterialResult(materialId: String, success: Boolean) {
        val reportCall = service.reportMakeMaterialLog(materialId, if (success) 1 else 2)
        newCall(reportCall) {
            reportError(it)
        }
    }

    fun reportMaterialMakeResult(materialId: String, spendTime: Int) {
        val reportDetail = service.reportMaterialMakeDetail(materialId, spendTime, 1)
        newCall(reportDetail) {
            // Results are logged under the reportCancelExport label.
            reportCancelExport(it)
        }
    }

    fun unlockShare(materialItem: MaterialItem) {
        Observable.fromCallable {
            needShareUnlock = false
            // The key is per material id, so unlocking one material leaves the others locked.
            PrefUtils.putBoolean("material_share_unlock3_${materialItem.biId}", true)
        }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
            .onErrorReturn { }.subscribe()
    }
    @Suppress("DEPRECATION")
    fun updateUnlockState(item: MaterialItem) {
        // Only biRequired 2 needs a share; for other items needShareUnlock keeps whatever value it
        // had.
        val requireShare = item.biRequired == 2
        if (requireShare) {
            // Locked (true) until unlockShare has stored true for this material.
            needShareUnlock = !PrefUtils.getBoolean("material_share_unlock3_${item.biId}", false)
        }
    }
    /**
     * Builds a fingerprint of the cached localVideoEdit files; returns 0 when the directory is
     * missing, is a file or has no entries.
     */
    fun computeResourceHash(): Long {
        val directory = AppCacheFileUtil.getCacheDir("localVideoEdit")
        if (directory == null || !directory.exists() || directory.isFile) {
            return 0
        }
        val files = directory.listFiles()
        if (files == null || files.isEmpty()) {
            return 0
        }
        var hashCode = 0L
        // Each file adds its name hash bitwise-ANDed with its truncated length, for example hash 6
        // (110) and length 3 (011) add 2.
        files.forEach { hashCode += (it.name.hashCode() and it.length().toInt()).toLong()}
        Logger.log(tag, "Resource %s HashCode: %d", directory.name, hashCode)
        return hashCode
    }
    fun cancelExport() {
        // The UI state changes to CANCELED before the stored call is cancelled.
        statusLiveData.value = UiState.CANCELED
        resourceCall?.cancel()
    }
    fun startDownloadAndUnzip(lutId: Int, modifyHash: Int, downloadUrl: String?, savePath: String?, fileName: String?) {
        // Skips a second start while the state is status 1 or 3; a null state counts as idle.
        val isLoading = statusLiveData.value?.let { it.status == 1 || it.status == 3 } ?: false
        if (isLoading) return
        val startTime = SystemClock.elapsedRealtime()
        // The initial state carries 0 progress plus the lutId and modifyHash passed in.
        statusLiveData.value = UiState(3, "", arrayOf(0, lutId, modifyHash))
        resourceCall = newCall(
            LocalVideoEditDownloader.downloadAndUnzip(downloadUrl, savePath, fileName, object : DownloadProgressListener<DownloadProgress<*>> {
            override fun onLoading(requestInfo: Any?, progress: DownloadProgress<*>?) {
                progress ?: return
                // The 1f factor forces float division: 512 of 1024 bytes gives 0.5 rather than 0.
                statusLiveData.value = UiState.progress(1f * progress.currentSize / progress.totalSize)
            }
        })) {
            // Elapsed time in whole seconds, passed with lutId and modifyHash to either outcome
            // state.
            val spendTime = (SystemClock.elapsedRealtime() - startTime) / 1000
            statusLiveData.let { status ->
                if (it.error != null) {
                    status.value = UiState.error(it.error, spendTime, lutId, modifyHash)
                } else {
                    status.value = UiState.success("downloadResAndUnZip success", spendTime, lutId, modifyHash)
                }
            }
        }
    }
    fun canShareToWhatsapp(): Boolean {
        val app = getApplication<Application>()
        // A missing package is caught and treated as null, which makes the result false.
        val whatsapp = try {  app.packageManager.getPackageInfo("com.whatsapp", 0) } catch (e: PackageManager.NameNotFoundException) { e.printStackTrace(); null}
        if (whatsapp == null) {
            return  false
        }
        // With the app present, sharing is offered only while the material is still locked.
        return needShareUnlock
    }
    fun parseLock(materialItem: MaterialItem) {
        // Runs the preference read on an io thread and discards any error, so needShareUnlock
        // updates later than this call returns.
        Observable.fromCallable {
            updateUnlockState(materialItem)
        }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
            .onErrorReturn {  }.subscribe()
    }
}
