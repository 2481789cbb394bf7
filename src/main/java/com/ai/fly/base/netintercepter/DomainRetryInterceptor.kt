/*
 * Adds app and device headers to each request, sends it, and on an exception or non-success
 * response retries by swapping the host for one from DomainManager. Failed attempts are turned
 * into null by proceed, which records the exception in lastError. intercept then rethrows it if no
 * attempt produced a response.
 */
package com.ai.fly.base.netintercepter

import com.ai.fly.base.service.CommonService
import com.ai.fly.login.LoginService
import com.ai.fly.utils.AppConfig2
import com.dralavo.log.GourdLog
import com.dralavo.net.wup.converter.WupFuncName
import com.dralavo.net.wup.converter.WupServiceName
import app.log2.LogFacade
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import retrofit2.Invocation
import tv.athena.core.axis.Axis

/**
 * 请求失败时按 domain_map 配置切换域名重试
 */

class DomainRetryInterceptor constructor(val retryCount: Int = 2) : Interceptor {

    /**
     * The service is resolved lazily on first use and may be null. Header values then fall back to
     * defaults.
     */
    private val commonService: CommonService? by lazy {
        Axis.getService(CommonService::class.java)
    }

    override fun intercept(chain: Interceptor.Chain): Response? {
        var request = buildRequest(chain)

        var response = proceed(chain, request)
        var preHost = request.url().host()
        var tryCount = 0
        // With the default retryCount of 2 there are at most three attempts in total. A success
        // ends the loop early.
        while ((response == null || !response.isSuccessful) && tryCount < retryCount) {
            var targetHost: String? = null
            if (preHost.isNotEmpty()) {
                targetHost = DomainManager.findTargetDomain(preHost)
            }
            // With no mapping for the host, nothing is resent. The loop only counts up, and the
            // same failed result is kept.
            if (targetHost != null) {
                // This is a plain string replace over the whole URL, so every occurrence of the
                // host text changes, e.g. "a.com" becomes "b.com".
                val currUrl = request.url().toString().replace(preHost, targetHost)
                val newRequest = request.newBuilder().url(currUrl).build()
                request = newRequest
                // Closes the unsuccessful response before replacing it, so its body is released.
                response?.close()
                response = proceed(chain, request)
            }
            LogFacade.debug(
                "DomainRetryInterceptor",
                "tryCount:$tryCount, preUrl:$preHost" + ", targetHost:$targetHost"
            )
            // The host is advanced only when the attempt threw. The next lookup then chains from
            // the new host, e.g. a.com→b.com→c.com.
            if (response == null) {
                preHost = request.url().host()
            }
            tryCount++
        }

        // If no attempt produced a response, the last recorded exception is rethrown, or a generic
        // Exception if none was recorded.
        if (response == null) {
            val lastError = lastError
            if (lastError != null) {
                throw lastError
            }
            throw Exception("retry error ,tryCount:$tryCount, preUrl:$preHost" + " ,url: ${request.url()}")
        }
        return response!!
    }

    /**
     * Written by proceed whenever chain.proceed throws. It lives on the interceptor instance, not
     * per call.
     */
    private var lastError: Throwable? = null


    /**
     * Copies the incoming request and sets the dw-* headers. uid stays 0 when no LoginService is
     * available.
     */
    private fun buildRequest(chain: Interceptor.Chain): Request {
        val loginService = Axis.getService(LoginService::class.java)
        var uid = 0L
        loginService?.let {
            uid = it.getUid()
        }
        return chain.request().newBuilder()
            .header("dw-version", AppConfig2.getVersionName())
            .header("dw-version-code", AppConfig2.getVersionCode())
            .header("dw-os", commonService?.headerDwOs ?: "adr")
            .header("dw-sys-country", AppConfig2.getSysCountry())
            .header("dw-language", commonService?.language ?: "")
            .header("dw-uid", uid.toString())
            .header("dw-appname", commonService?.appName ?: "")
            .header("dw-deviceid", commonService?.guid ?: "")
            .header("dw-region", AppConfig2.getRegion() ?: "")
            .also {
                // If reading the country throws, the header gets "unknown" instead of failing the
                // request.
                try {
                    it.header("dw-country", commonService?.country ?: "")
                } catch (e: Exception) {
                    it.header("dw-country", "unknown")
                }
            }
            .also {
                // If reading the device model throws, the header gets "exception" instead.
                try {
                    it.header("dw-machaine", commonService?.deviceModel ?: "")
                } catch (e: Exception) {
                    it.header("dw-machaine", "exception")
                }
            }
            .header("dw-sys-version", AppConfig2.getSysVersion()) // android版本号
            .header("Dw-Ua", AppConfig2.getUserAgent())
            .build()

    }

    /**
     * Converts any Throwable from the chain into a null return after logging it, so the caller's
     * loop treats it as a failed attempt.
     */
    private fun proceed(chain: Interceptor.Chain, request: Request): Response? {
        val begin = System.currentTimeMillis()
        var response: Response? = null
        try {
            response = chain.proceed(request)
        } catch (e: Throwable) {

            // Logs the chain's original URL, not the possibly rewritten request being tried.
            val url = chain.request().url().toString()
            val time = System.currentTimeMillis() - begin

            // The log tag depends on the method: Retrofit calls with both Wup annotations use
            // "Retrofit-Wup", other Retrofit calls use "Retrofit-PHP", and non-Retrofit calls use
            // "OKHttp".
            val invocation = chain.request().tag(Invocation::class.java)
            if (invocation != null) {
                val serviceNameAnnotation =
                    invocation.method().getAnnotation(WupServiceName::class.java)
                val funcNameAnnotation =
                    invocation.method().getAnnotation(WupFuncName::class.java)
                if (serviceNameAnnotation != null && funcNameAnnotation != null) {
                    GourdLog.tag("Retrofit-Wup")
                        .error(
                            e,
                            "serviceName=%s funcName=%s url=%s time=%d",
                            serviceNameAnnotation.value,
                            funcNameAnnotation.value,
                            url,
                            time
                        )
                } else {
                    GourdLog.tag("Retrofit-PHP")
                        .error(
                            e,
                            "url=%s time=%d",
                            url,
                            time
                        )
                }
            } else {
                GourdLog.tag("OKHttp")
                    .error(
                        e,
                        "url=%s time=%d",
                        url,
                        time
                    )
            }

            // Recorded for intercept to rethrow if every attempt ends without a response.
            lastError = e
            return null
        }
        return response
    }
}
