package com.ai.fly.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.PrefUtils
import java.util.Locale
import java.util.UUID

/**
 * The app's and the device's identity as the servers and reports see it: version, device,
 * locale, the country and region the servers answered, and the material-show report limits.
 */
object AppConfig2 {
    private const val KEY_COUNTRY = "app_config_country"
    private const val KEY_REGION = "app_config_region"
    private const val KEY_GUID = "app_config_guid"
    private const val KEY_KEYWORD = "app_config_keyword"

    @Volatile
    private var country: String? = null
    @Volatile
    private var region: String? = null
    private var guid: String? = null
    private var reportIntervalMinutes = 10
    private var reportMaxCache = 20

    private fun context(): Context = RuntimeContext.getApplicationContext()

    private fun packageInfo(): PackageInfo? = try {
        context().packageManager.getPackageInfo(context().packageName, 0)
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun getVersionName(): String = packageInfo()?.versionName ?: ""

    @JvmStatic
    fun getVersionCode(): String {
        val info = packageInfo() ?: return ""
        return (if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()).toString()
    }

    /** The app version the servers are told (UserId.sVersion of the login calls). */
    @JvmStatic
    fun getVersion(): String = getVersionName()

    /** The WUP user agent: platform, app version and package. */
    @JvmStatic
    fun getUA(): String = "adr&" + getVersionName() + "&" + context().packageName

    /** The HTTP user agent of the system. */
    @JvmStatic
    fun getUserAgent(): String = System.getProperty("http.agent") ?: ""

    @JvmStatic
    fun getSysVersion(): String = Build.VERSION.RELEASE ?: ""

    @JvmStatic
    fun getOsVersion(): String = getSysVersion()

    @JvmStatic
    fun getDeviceModel(): String = Build.MODEL ?: ""

    @JvmStatic
    fun getScreenSize(): String {
        val dm = context().resources.displayMetrics
        return "${dm.widthPixels}x${dm.heightPixels}"
    }

    @JvmStatic
    fun getLanguage(): String = Locale.getDefault().language

    @JvmStatic
    fun getSysCountry(): String = Locale.getDefault().country

    /** The country the launch call answered; the system's until it has. */
    @JvmStatic
    fun getCountry(): String {
        val c = country ?: PrefUtils.getString(KEY_COUNTRY, null).also { country = it }
        return if (TextUtils.isEmpty(c)) getSysCountry() else c!!
    }

    @JvmStatic
    fun setCountry(value: String?) {
        if (TextUtils.isEmpty(value)) return
        country = value
        PrefUtils.putString(KEY_COUNTRY, value)
    }

    @JvmStatic
    fun getRegion(): String? = region ?: PrefUtils.getString(KEY_REGION, null).also { region = it }

    @JvmStatic
    fun setRegion(value: String?) {
        region = value
        PrefUtils.putString(KEY_REGION, value)
    }

    /** An id made once per install and kept in the prefs. */
    /** The word a moment's text is checked for (see VideoPreviewViewModel.containsKeyword); empty when none is kept. */
    @JvmStatic
    fun getKeyword(): String = PrefUtils.getString(KEY_KEYWORD, "") ?: ""

    @JvmStatic
    @Synchronized
    fun getGuid(): String {
        guid?.let { return it }
        var id = PrefUtils.getString(KEY_GUID, null)
        if (id.isNullOrEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "")
            PrefUtils.putString(KEY_GUID, id)
        }
        guid = id
        return id
    }

    /** The device's Android id, or the install id where there is none. */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceId(): String {
        val androidId = Settings.Secure.getString(context().contentResolver, Settings.Secure.ANDROID_ID)
        return if (androidId.isNullOrEmpty()) getGuid() else androidId
    }

    @JvmStatic
    fun isRtl(): Boolean =
        TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

    @JvmStatic
    fun isRtlLayout(): Boolean =
        context().resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

    /** The user homepage's tabs run mirrored in right-to-left languages, its like tab first. */
    @JvmStatic
    fun isLikeTabFirst(): Boolean = isRtl()

    @JvmStatic
    fun setMaterialShowReportInterval(minutes: Int) {
        reportIntervalMinutes = minutes
    }

    @JvmStatic
    fun setMaterialShowReportMaxCache(max: Int) {
        reportMaxCache = max
    }

    @JvmStatic
    fun getReportIntervalSeconds(): Int = reportIntervalMinutes * 60

    @JvmStatic
    fun getMaxIdsPerReport(): Int = reportMaxCache
}
