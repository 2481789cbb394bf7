/*
 * Retries a failed download by swapping the host through DomainManager, like the domain retry
 * interceptor. It adds no headers, makes one retry by default, and reports a final failure as an
 * IOException. The caught exception itself is only logged, never rethrown.
 */
package com.ai.fly.base.netintercepter

import com.dralavo.log.GourdLog
import app.log2.LogFacade
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class DownloadRetryInterceptor constructor(val retryCount: Int = 1) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response? {
        var request = buildRequest(chain)

        var response = proceed(chain, request)
        var preHost = request.url().host()
        var tryCount = 0
        // With retryCount 1 there are at most two attempts. A success stops the loop early.
        while ((response == null || !response.isSuccessful) && tryCount < retryCount) {
            var targetHost: String? = null
            if (preHost.isNotEmpty()) {
                targetHost = DomainManager.findTargetDomain(preHost)
            }
            if (targetHost != null) {
                val currUrl = request.url().toString().replace(preHost, targetHost)
                val newRequest = request.newBuilder().url(currUrl).build()
                request = newRequest
                response?.close()
                response = proceed(chain, request)
            }
            LogFacade.debug(
                "DownloadRetryInterceptor",
                "tryCount:$tryCount, preUrl:$preHost" + ", targetHost:$targetHost"
            )
            // The host is advanced only after an attempt that threw, so a further retry looks up
            // the host just tried.
            if (response == null) {
                preHost = request.url().host()
            }
            tryCount++
        }

        if (response == null) {
            // The message carries the attempt count and URL, but no cause is attached.
            throw IOException("retry error ,tryCount:$tryCount, preUrl:$preHost" + " ,url: ${request.url()}")
        }
        return response!!
    }

    private fun buildRequest(chain: Interceptor.Chain): Request {
        // Rebuilds the request unchanged, so the first attempt sends exactly what arrived.
        return chain.request().newBuilder().build()
    }

    private fun proceed(chain: Interceptor.Chain, request: Request): Response? {
        val begin = System.currentTimeMillis()
        var response: Response? = null
        try {
            response = chain.proceed(request)
        } catch (e: Throwable) {
            val url = chain.request().url().toString()
            val time = System.currentTimeMillis() - begin
            GourdLog.tag("OKHttp")
                .error(e, "url=%s time=%d", url, time)
            // Returns null instead of rethrowing, so the retry loop can try another host.
            return null
        }
        return response
    }
}
