package com.bi.basesdk.http

import android.content.pm.PackageManager
import tv.athena.util.RuntimeInfo
import java.util.Locale

/**
 * Values that every request to the app's servers carries in its headers. The country is the one
 * the server assigned at launch and the Hiido id the statistics SDK's device id; both are set once
 * known and are empty before.
 */
object HttpEnv {

    @Volatile
    private var country = ""

    @Volatile
    private var hiidoId = ""

    fun setCountry(country: String) {
        this.country = country
    }

    fun getCountry(): String = country

    fun setHiidoId(hiidoId: String) {
        this.hiidoId = hiidoId
    }

    fun getHiidoId(): String = hiidoId

    /** The app's version name, or an empty string when the package manager does not know it. */
    fun getVersion(): String {
        val context = RuntimeInfo.appContext
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /** The device's own country setting. */
    fun getSysCountry(): String = Locale.getDefault().country

    fun getLanguage(): String = Locale.getDefault().language
}
