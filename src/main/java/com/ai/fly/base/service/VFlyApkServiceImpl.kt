/*
 * Provides a path to a copy of this app's own installed APK in a cache directory, gated by the
 * shareVflyApkAvailable config flag, which defaults to true. asyncFetchApkPath starts the copy on
 * a background thread, and fetchApkPath later returns whatever path is held: null until a copy has
 * finished, or empty when the flag is off or the copy threw. The copy step reuses an already
 * cached file if one exists, and otherwise copies the package's source directory file there.
 */
package com.ai.fly.base.service

import android.text.TextUtils
import com.bi.basesdk.AppService
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.thread.ThreadUtils
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.FileUtils
import com.dralavo.config.ConfigManager
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis
import java.io.File

@ServiceRegister(serviceInterface = VFlyApkService::class)
class VFlyApkServiceImpl : VFlyApkService {

    private var apkPath: String? = null
    /**
     * Set while a copy runs so repeated asyncFetchApkPath calls do not start a second one.
     */
    private var fetching: Boolean = false

    private fun copyApkToCache() {
        fetching = true
        var apkPath = getCachedApkPath()
        if (!TextUtils.isEmpty(apkPath)) {
            this.apkPath = apkPath
            fetching = false
            return
        }

        // Finds the installed package whose name matches AppService.pkgName(); if none matches,
        // apkPath stays empty and nothing is copied.
        val installedPackages = RuntimeContext.getApplicationContext().packageManager.getInstalledPackages(0)
        for (packageInfo in installedPackages) {
            if (packageInfo.packageName == Axis.getService(AppService::class.java)?.pkgName()) {
                apkPath = packageInfo.applicationInfo.sourceDir
                break
            }
        }

        if (!TextUtils.isEmpty(apkPath)) {
            val cacheDir = AppCacheFileUtil.getCacheDir(".vflApk")
            cacheDir?.let {
                //copy apk
                val copyDes = File(it, getApkFileName())
                var copiedApkPath = try {
                    FileUtils.copyFile(File(apkPath), copyDes)
                    copyDes.absolutePath
                } catch (e: Exception) {
                    ""
                }
                // A copy that throws stores an empty string, so a later asyncFetchApkPath call
                // tries again.
                this.apkPath = copiedApkPath
            }
        }
        fetching = false
    }

    override fun asyncFetchApkPath() {
        if (!isApkEnabled()) {
            return
        }
        if (!fetching && TextUtils.isEmpty(apkPath)) {
            ThreadUtils.execute { copyApkToCache() }
        }
    }

    override fun fetchApkPath(): String? {
        if (!isApkEnabled()) {
            // Turning the flag off also clears a path found earlier.
            apkPath = ""
        }
        return apkPath
    }

    private fun getCachedApkPath(): String {
        val cacheDir = AppCacheFileUtil.getCacheDir(".vflApk")
        cacheDir?.let {
            val dstFile = File(it, getApkFileName())
            if (dstFile.exists()) {
                return dstFile.absolutePath
            }
        }
        return ""
    }

    private fun getApkFileName(): String {
        // The same name is used for lookup and copy, so a file copied once is reused by
        // getCachedApkPath on later runs.
        return "MvBit\u2014Best Status Maker.apk"
    }

    private fun isApkEnabled(): Boolean {
        return ConfigManager.instance.getBoolean("shareVflyApkAvailable", true)
    }

}
