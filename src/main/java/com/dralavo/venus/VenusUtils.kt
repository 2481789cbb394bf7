/*
 * Fetches the server's model list grouped by type, converts between model beans and database
 * records, and works out where each model's zip and unpacked files live and whether they are
 * complete. Unpacked models go under internal storage by type and version, and zips go under
 * external storage by type and md5. Load results are sent as statistics events whenever they are
 * reported. Config-update events are sent only when a stored preference flag is true, and those
 * flags are written by two remote-config callbacks that registerConfigCallbacks installs, each
 * removing itself after its first change.
 */
package com.dralavo.venus

import android.content.Context
import com.talmetec.utils.DeviceUtils
import com.dralavo.commonutil.util.PrefUtils
import com.dralavo.config.ConfigManager
import com.dralavo.config.callback.ConfigChangeCallback
import com.dralavo.log.GourdLog
import com.dralavo.log.Logger
import com.dralavo.venus.bean.VenusModelBean
import com.dralavo.venus.db.VenusModelRecord
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import tv.athena.core.axis.Axis
import tv.athena.util.NetworkUtils
import json.JsonUtil
import tv.athena.util.RuntimeInfo
import statistics.StatisticsManager
import java.io.File
import java.io.IOException

object VenusResourceUtils {

    /**
     * Gives each of the same ten type keys used by requestVenusModelConfig the minimum version
     * "1.0".
     */
    val VENUS_MIN_VERSION:  HashMap<String, String> = hashMapOf(
        "vn2Hair" to "1.0",
        "vn2Sky" to "1.0",
        "vn2Portrait" to "1.0",
        "vn2Head" to "1.0",
        "vn2Animal" to "1.0",
        "vn2Clothes" to "1.0",
        "vn2Comic" to "1.0",
        "vn2Cartoon" to "1.0",
        "vn2Face" to "1.0",
        "venus" to "1.0")

    /**
     * The server's models of the Venus SDK 3.0.0, by model type, each list as the server sent it;
     * types the server left out are absent. A negative code is an error.
     */
    @JvmStatic
    fun requestVenusModelConfig(whenToCall: String): Observable<Map<String, MutableList<VenusModelBean>>> =
        Axis.getService(VenusResourceInternal::class.java)!!.getVenusModelList("3.0.0", whenToCall)!!
            .toObservable()
            .map { rsp ->
                if (rsp.code < 0) {
                    // Throwing inside map makes the Observable emit onError, so a negative code
                    // such as -1 reaches subscribers as a failure, not as an empty map; code 0
                    // passes.
                    throw IOException("venus model list failed: ${rsp.code} ${rsp.msg}")
                }
                // When data is null, every entry below is null and the result is an empty map.
                val group = rsp.data
                // Ties each result key to one field of the response group; a new model type needs
                // an entry here as well as in VENUS_MIN_VERSION.
                val lists = mapOf(
                    "venus" to group?.venus, "vn2Hair" to group?.hair, "vn2Sky" to group?.sky,
                    "vn2Portrait" to group?.portrait, "vn2Head" to group?.head, "vn2Animal" to group?.animal,
                    "vn2Clothes" to group?.clothes, "vn2Comic" to group?.comic, "vn2Cartoon" to group?.cartoon,
                    "vn2Face" to group?.face
                )
                val models = HashMap<String, MutableList<VenusModelBean>>()
                for ((type, list) in lists) {
                    // Null lists are dropped, but an empty list is kept, so a type can be present
                    // with no models.
                    if (list != null) {
                        // toMutableList builds a new list, so callers may edit it without touching
                        // the response object.
                        models[type] = list.toMutableList()
                    }
                }
                models
            }

    @JvmStatic
    fun toRecord(venusModelBean: VenusModelBean): VenusModelRecord {
        // The file list is stored as one JSON string column; toModelBean parses it back.
        val fileListStr = JsonUtil.toJson(venusModelBean.fileList)
        return VenusModelRecord(venusModelBean.type, venusModelBean.zipUrl,
            venusModelBean.md5, venusModelBean.version, fileListStr)
    }

    @JvmStatic
    fun toModelBean(venusModelRecord: VenusModelRecord): VenusModelBean {
        // A null column is parsed as "[]" so that a record without a file list gives an empty
        // list.
        val fileList = JsonUtil.fromJson<List<String>>(venusModelRecord.fileList ?: "[]",
            object : TypeToken<List<String>>(){}.type) as List<String>
        return VenusModelBean(fileList, venusModelRecord.md5, venusModelRecord.version, venusModelRecord.zipUrl,
            venusModelRecord.type)
    }


    /**
     * Model files live in <root>/<type>/<version>, e.g. .../venusResource/vn2Hair/1.2, so each
     * version has its own folder and isResourceComplete checks exactly that folder.
     */
    @JvmStatic
    fun getModelDir(context: Context, venusModelBean: VenusModelBean): String {
        return (getModelRootDir(context) + File.separator + venusModelBean.type
                + File.separator + venusModelBean.version)
    }

    /**
     * 返回路径中最后一个分隔符之后的部分
     */
    @JvmStatic
    fun dirKey(venusFileDir: String): String {
        // For a model dir this yields the version, e.g. ".../vn2Sky/1.0" gives "1.0"; with no
        // separator indexOfLast is -1 and the whole string is returned.
        return venusFileDir.substring(venusFileDir.indexOfLast { it.toString() == File.separator } + 1)
    }

    /**
     * The zip is named by its md5 under its type folder, so a new md5 gives a new path that
     * isZipDownloaded reports as absent.
     */
    @JvmStatic
    fun getZipFilePath(context: Context, venusModelBean: VenusModelBean): String {
        return (getZipRootDir(context) + File.separator + venusModelBean.type
                + File.separator + venusModelBean.md5)
    }

    /**
     * 返回模型文件所在的路径,请注意该路径是app内部路径
     */
    @JvmStatic
    fun getModelRootDir(context: Context): String {
        // The folder is created on first use under the app's internal files directory.
        val dir = File("${context.filesDir}" + File.separator + "venusResource")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir.toString()
    }

    /**
     * 返回外部zip压缩包目录
     */
    @JvmStatic
    fun getZipRootDir(context: Context): String? {
        // getExternalFilesDir can return null when shared storage is unavailable, and that null is
        // passed on to callers.
        val dir = context.getExternalFilesDir("venusZip")
        if (dir != null && !dir.exists()) {
            dir.mkdirs()
        }
        return dir?.toString()
    }

    @JvmStatic
    fun unzipKey(zipFilePath: String):String {
        // Same last-segment rule as dirKey; for a path from getZipFilePath this is the md5 name.
        return zipFilePath.substring(zipFilePath.indexOfLast { it.toString() == File.separator } + 1)
    }

    /**
     * 判断压缩包是否存在
     */
    @JvmStatic
    fun isZipDownloaded(context: Context, venusModelBean: VenusModelBean): Boolean {
        val zipFilePath = getZipFilePath(context, venusModelBean)
        // Only existence is tested; the file's contents are not compared with the md5 here.
        return File(zipFilePath).exists()
    }

    /**
     * 判断资源目录是否齐全
     */
    @JvmStatic
    fun isResourceComplete(context: Context, venusModelBean: VenusModelBean): Boolean {
        val modelFiles = getModelDir(context, venusModelBean)
        // No version folder means this version was never unpacked.
        if (!File(modelFiles).exists()) {
            return false
        }

        // The entry count must equal fileList's size, and listFiles counts subfolders too, so with
        // 3 listed files and 4 entries on disk this returns false.
        if (File(modelFiles).listFiles().size != venusModelBean.fileList.size) {
            Logger.warn("VenusResourceServiceImpl", "\u538b\u7f29\u5305\u7684\u6587\u4ef6\u4e2a\u6570\u548c\u914d\u7f6e\u7684\u7ef4\u7eb3\u65affileList\u6587\u4ef6\u4e2a\u6570\u4e0d\u4e00\u81f4")
            return false
        }

        // Each listed name must then exist; with the count check, a fileList without duplicates
        // means the folder holds exactly those names.
        venusModelBean.fileList.forEach {
            if (!File(modelFiles, it).exists()) {
                return false
            }
        }

        return true
    }

    @JvmStatic
    fun reportLoadFail(spendTimeMs: Long, venusType: String, venusVersion: String, errorMessage: String?) {
        // Sends LoadVenusResourceFail with type, version, network name, phone model, duration and
        // message; a null message is sent as the text "null".
        val metaData = HashMap<String, String>()
        metaData["venusType"] = venusType
        metaData["venusVersion"] = venusVersion
        metaData["device_network"] = NetworkUtils.getNetworkName(RuntimeInfo.sAppContext)
        metaData["device_model"] = DeviceUtils.getPhoneModel()
        // spendTimeMs is taken as milliseconds and reported in seconds, e.g. 2500 gives "2.5".
        metaData["spend_time"] = (spendTimeMs / 1000f).toString()
        metaData["result_msg"] = errorMessage ?: "null"
        StatisticsManager.getInstance().onEvent("LoadVenusResourceFail", "content", metaData);
    }

    /**
     * Same fields as reportLoadFail minus result_msg, and, unlike the config reports, not gated by
     * any stored flag.
     */
    @JvmStatic
    fun reportLoadSuccess(spendTimeMs: Long, venusType: String, venusVersion: String) {
        val metaData = HashMap<String, String>()
        metaData["venusType"] = venusType
        metaData["venusVersion"] = venusVersion
        metaData["device_network"] = NetworkUtils.getNetworkName(RuntimeInfo.sAppContext)
        metaData["device_model"] = DeviceUtils.getPhoneModel()
        metaData["spend_time"] = (spendTimeMs / 1000f).toString()
        StatisticsManager.getInstance().onEvent("LoadVenusResourceSuccess", "content", metaData);
    }


    @JvmStatic
    fun reportUpdateConfigFail(spendTimeMs: Long,  venusResVersion: String, errorMessage: String?) {
        // Reports only when report_config_fail was saved as true; the default is false, so nothing
        // is sent before the remote key has been copied.
        if (shouldReportConfigFail()) {
            val metaData = HashMap<String, String>()
            val netType = NetworkUtils.getNetworkName(RuntimeInfo.sAppContext)
            // With no network the event is dropped; the network name read above is used only after
            // this check passes.
            if (!NetworkUtils.isNetworkAvailable(RuntimeInfo.sAppContext)) {
                return
            }
            metaData["device_network"] = netType
            metaData["venusResVersion"] = venusResVersion
            metaData["device_model"] = DeviceUtils.getPhoneModel()
            metaData["spend_time"] = (spendTimeMs / 1000f).toString()
            metaData["result_msg"] = errorMessage ?: "null"
            StatisticsManager.getInstance().onEvent("UpdateConfigFail", "content", metaData);
        }
    }

    @JvmStatic
    fun reportUpdateConfigSuccess(spendTimeMs: Long,  venusResVersion: String) {
        // Gated by report_update_config and, unlike the fail report, sent without a network
        // availability check.
        if (shouldReportUpdateConfig()) {
            GourdLog.info("reportUpdateConfigSuccess done")
            val metaData = HashMap<String, String>()
            metaData["device_network"] = NetworkUtils.getNetworkName(RuntimeInfo.sAppContext)
            metaData["venusResVersion"] = venusResVersion
            metaData["device_model"] = DeviceUtils.getPhoneModel()
            metaData["spend_time"] = (spendTimeMs / 1000f).toString()
            StatisticsManager.getInstance().onEvent("UpdateConfigSuccess", "content", metaData);
        }

    }

    fun shouldReportConfigFail(): Boolean {
        return PrefUtils.getBoolean("report_config_fail", false)
    }

    fun shouldReportUpdateConfig(): Boolean {
        return PrefUtils.getBoolean("report_update_config", false)
    }

    /**
     * Must run before the remote keys change for the flags to be captured; each callback writes
     * its boolean into preferences.
     */
    fun registerConfigCallbacks() {
        ConfigManager.addCallback("reportVenusUpdateConfig", ReportVenusUpdateConfigCallback())
        ConfigManager.addCallback("reportUpdateConfigFail", ReportUpdateConfigFailCallback())
    }


    class ReportVenusUpdateConfigCallback : ConfigChangeCallback {
        override fun keyChanged(value: String) {
            // The passed value is not parsed; the boolean is read back from ConfigManager with
            // default false, saved, and the callback then unregisters, so later changes are
            // ignored until registerConfigCallbacks runs again.
            val shouldReport = ConfigManager.getBoolean("reportVenusUpdateConfig", false)
            GourdLog.info("NeedReportUpdateConfig $shouldReport")
            VenusResourceUtils.saveReportUpdateConfig(shouldReport)
            ConfigManager.removeCallback("reportVenusUpdateConfig", this)
        }

    }

    class ReportUpdateConfigFailCallback : ConfigChangeCallback {
        override fun keyChanged(valuse: String) {
            // Same one-shot pattern, feeding the flag that shouldReportConfigFail reads.
            val shouldReport = ConfigManager.getBoolean("reportUpdateConfigFail", false)
            GourdLog.info("NeedReportConfigFail $shouldReport")
            VenusResourceUtils.saveReportConfigFail(shouldReport)
            ConfigManager.removeCallback("reportUpdateConfigFail", this)
        }

    }

    fun saveReportConfigFail(shouldReport: Boolean) {
        // This key must match the one read in shouldReportConfigFail.
        PrefUtils.putBoolean("report_config_fail", shouldReport)
    }

    fun saveReportUpdateConfig(shouldReport: Boolean) {
        // This key must match the one read in shouldReportUpdateConfig.
        PrefUtils.putBoolean("report_update_config", shouldReport)

    }

}
