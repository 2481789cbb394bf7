/*
 * Attaches a fixed set of common parameters to every request as headers. buildCommonParams
 * collects them in a LinkedHashMap so they are added in insertion order, and intercept appends
 * each one with addHeader. Values from device APIs pass through encodeHeaderValue, which
 * URL-encodes strings holding control or non-ASCII characters so they pass OkHttp's header-value
 * check. Time zone id and alias are computed once per instance and cached, so a later change of
 * the default zone is not seen by that instance.
 */
package app.http.interceptor

import com.bi.basesdk.http.HttpEnv
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.CommonUtils
import com.yy.mobile.util.DeviceUtils
import tv.athena.util.NetworkUtils
import okhttp3.Interceptor
import okhttp3.Response
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.LinkedHashMap
import java.util.TimeZone

/**
 * The common params interceptor,
 * adds common params to every request as headers.
 */
internal class CommonParamsInterceptor : Interceptor {

    /**
     * Null until the first getter call; once filled, the cache is never cleared.
     */
    private var timeZoneAliasCache: String? = null
    private var timeZoneIdCache: String? = null

    companion object {
        /**
         * Whether the value holds only printable ASCII characters and tabs.
         */
        private fun isValidHeaderValue(string: String?): Boolean {
            if (string == null) {
                return false
            }
            val len = string.length
            for (i in 0 until len) {
                val c = string[i]
                // Rejects characters at or below 0x1F except tab (0x09), and any at or above 0x7F,
                // so a value holding "é" fails.
                if (c.toInt() <= 0x1F && c.toInt() != 0x09 || c.toInt() >= 0x7F) {
                    return false
                }
            }
            return true
        }

        /**
         * A null value becomes the literal text "null"; an encoding failure yields an empty
         * string.
         */
        fun encodeHeaderValue(value: String?): String {
            if (value == null) {
                return "null"
            }
            if (!isValidHeaderValue(value)) {
                try {
                    // URLEncoder turns spaces into '+', e.g. "Galaxy é" becomes "Galaxy+%C3%A9"; a
                    // valid value keeps its spaces unencoded.
                    return URLEncoder.encode(value, "UTF-8")
                } catch (ignore: UnsupportedEncodingException) {
                    return ""
                }
            }
            return value
        }
    }

    private fun buildCommonParams(): Map<String, String> {
        var ver: String? = HttpEnv.getVersion()
        // A null or non-printable version is replaced by "0.0.0" rather than encoded.
        if (!isValidHeaderValue(ver)) {
            ver = "0.0.0"
        }
        val paramsHeader: MutableMap<String, String> = LinkedHashMap()
        paramsHeader["compAppid"] = "itouchand"
        paramsHeader["stype"] = "1"
        // ver cannot be null here, since a null version fails the check above and is replaced.
        paramsHeader["version"] = ver!!
        paramsHeader["hdid"] = HttpEnv.getHiidoId()
        paramsHeader["machine"] = encodeHeaderValue(DeviceUtils.getSystemModel())
        paramsHeader["osVersion"] = encodeHeaderValue(DeviceUtils.getSystemVersion())
        paramsHeader["country"] = HttpEnv.getCountry()
        paramsHeader["X-country"] = HttpEnv.getSysCountry()
        paramsHeader["language"] = encodeHeaderValue(DeviceUtils.getSystemLanguage())
        paramsHeader["netType"] = NetworkUtils.getNetworkType(BasicConfig.getInstance().appContext).toString()
        paramsHeader["traceid"] = CommonUtils.getCommonTraceId()
        paramsHeader["X-Server-Env"] = CommonUtils.getServerEnv()
        paramsHeader["timeZone"] = timeZoneId
        paramsHeader["timeZoneAlias"] = timeZoneAlias
        return paramsHeader
    }

    // Short daylight display name of the default zone, cut before the first ':'
    private val timeZoneAlias: String
        private get() {
            if (null == timeZoneAliasCache) {
                timeZoneAliasCache = TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT)
                // A colon at position 0 leaves the name whole; "GMT+08:00" is cut to "GMT+08".
                val index = timeZoneAliasCache!!.indexOf(":", 0, false)
                if (index > 0) {
                    timeZoneAliasCache = timeZoneAliasCache!!.substring(0, index)
                }
                timeZoneAliasCache = encodeHeaderValue(timeZoneAliasCache)
            }
            return timeZoneAliasCache.toString()
        }

    private val timeZoneId: String
        private get() {
            if (null == timeZoneIdCache) {
                timeZoneIdCache = encodeHeaderValue(TimeZone.getDefault().id)
            }
            return timeZoneIdCache!!
        }

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val reqBuilder = original.newBuilder()
            .method(original.method(), original.body())
        val params = buildCommonParams()
        // addHeader appends, so a key already present on the request ends up with two values.
        for ((key, value) in params) {
            reqBuilder.addHeader(key, value)
        }
        return chain.proceed(reqBuilder.build())
    }
}
