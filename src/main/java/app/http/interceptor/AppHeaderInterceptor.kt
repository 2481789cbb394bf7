/*
 * Adds app identity headers to each outgoing OkHttp request, then passes the rebuilt request down
 * the chain. Device, version, locale, user id, trace id and the shared abTest string are read
 * fresh on every call. Further headers are added only when a preference flag or an environment
 * check allows it. The companion holds two mutable strings shared by all instances: abTest is sent
 * as it is, and sServerStrategies is rebuilt as a JSON object by setServerStrategiesFromMap.
 */
package app.http.interceptor

import app.log2.LogFacade
import com.bi.basesdk.http.HttpEnv
import com.dralavo.commonutil.system.RuntimeContext
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.CommonUtils
import com.yy.mobile.util.DeviceUtils
import com.yy.mobile.util.TelephonyUtils
import app.prefs.CommonPrefs
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONObject
import session.UserSession
import java.util.HashMap

/**
 * app header interceptor
 */
class AppHeaderInterceptor : Interceptor {

    companion object {
        /**
         * Last JSON built by setServerStrategiesFromMap; here it is sent only from the debug
         * branch of intercept.
         */
        var sServerStrategies = ""

        /**
         * Sent on every request as X-ab-test, so while it is empty an empty header value goes out.
         */
        var abTest = ""

        fun setServerStrategiesFromMap(strategyMap: Map<String, String>) {
            //1.转成json串
            val jsonObject = JSONObject()
            // Each entry becomes a string property, e.g. {localResourceBack -> 1} gives
            // {"localResourceBack":"1"}.
            for ((key, value) in strategyMap) {
                jsonObject.put(key, value)
            }
            sServerStrategies = jsonObject.toString()

            LogFacade.info(
                "BaseHeaderParamsInterceptor",
                "setServerStrategies serverStrategies =$sServerStrategies"
            )

        }

    }

    override fun intercept(chain: Interceptor.Chain): Response {

        val oldRequest = chain.request()
        // addHeader appends, so a header already set on the original request stays alongside the
        // new value.
        val requestBuilder = oldRequest.newBuilder()

        // Only the model name goes through encodeHeaderValue; the other values are added as
        // returned.
        requestBuilder.addHeader("X-machine", CommonParamsInterceptor.encodeHeaderValue(DeviceUtils.getSystemModel()))
        requestBuilder.addHeader("X-version", HttpEnv.getVersion())
        requestBuilder.addHeader("X-hdid", HttpEnv.getHiidoId())
        requestBuilder.addHeader("X-country", HttpEnv.getSysCountry())
        requestBuilder.addHeader("X-server-country", "US")
        requestBuilder.addHeader("X-language", HttpEnv.getLanguage())

        requestBuilder.addHeader("X-uid", UserSession.getUid().toString())
        requestBuilder.addHeader("X-traceid", CommonUtils.getCommonTraceId())
        requestBuilder.addHeader("X-ab-test", abTest)

        requestBuilder.addHeader(
            "X-sim-country",
            TelephonyUtils.getSimCountry(RuntimeContext.getApplication())
        )

        /* test only 接口开启mock测试模式 */
        if (CommonPrefs.instance().getBoolean("header_testonly", false)) {
            requestBuilder.addHeader("X-testonly", "true")
        }
        /* 测试和预生产环境 */
        if (CommonUtils.isEnvProductPre()) {
            requestBuilder.addHeader("X-env", CommonUtils.getServerEnv())
        }

        if (BasicConfig.getInstance().isDebuggable
            && CommonPrefs.instance().getBoolean("foreign_resource", false)) {
            val strategies: MutableMap<String, String> = HashMap<String, String>()
            strategies["localResourceBack"] = "1"
            // Overwrites the shared companion field on every request that reaches this branch.
            setServerStrategiesFromMap(strategies)
            requestBuilder.addHeader("X-Server-Strategies",
                sServerStrategies)
        }

        return chain.proceed(requestBuilder.build())
    }

}
