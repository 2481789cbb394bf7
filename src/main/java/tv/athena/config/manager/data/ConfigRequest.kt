/*
 * Holds one config request and flattens it into string parameters for sending. App and device
 * fields are read once, when the object is built, from the app context and build info.
 * buildParamMap then lets a matching entry in params override each field.
 */
package tv.athena.config.manager.data

import android.content.Context
import android.os.Build

import tv.athena.config.manager.AppConfig
import tv.athena.util.ChannelUtils
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo
import tv.athena.util.VersionUtil

class ConfigRequest(
    var bssCode: String = AppConfig.bssCode,
    var bssVersion: Long = 0,
    var bssMode: String = "all",
    var extendInfo: String? = "",
    var params: MutableMap<String, String>? = null) {

    /**
     * RuntimeInfo.appContext must be set before construction, or the !! throws.
     */
    var version = RuntimeInfo.appContext!!.let {
        VersionUtil.getLocalVersion(it).getVersionName()
    }
    var client = "android"
    var osVersion = Build.VERSION.RELEASE
    var market = RuntimeInfo.appContext!!.let {
        ChannelUtils.getChannel(it)
    }
    var net = RuntimeInfo.appContext!!.let {
        NetworkUtils.getNetworkTypeName(it)
    }
    var model = Build.MODEL

    /**
     * Each of the nine keys takes its value from params when present, else from the field; e.g.
     * params {"bssMode"="diff"} gives bssMode=diff and the rest from fields. Other keys in params
     * are left out.
     */
    fun buildParamMap(): MutableMap<String, String> {
        return mutableMapOf<String, String>().apply {
            put("bssCode", params?.get("bssCode") ?: bssCode)
            put("bssVersion", params?.get("bssVersion") ?: bssVersion.toString() )
            put("bssMode", params?.get("bssMode") ?: bssMode )
            put("version", params?.get("version") ?: version)
            put("client", params?.get("client") ?: client)
            put("osVersion", params?.get("osVersion") ?: osVersion)
            put("market", params?.get("market") ?: market)
            put("net", params?.get("net") ?: net)
            put("model", params?.get("model") ?: model)
        }
    }
}
