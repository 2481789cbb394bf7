/*
 * Records timing and address details of OkHttp calls by acting as one shared event listener.
 * connectStart caches the resolved IP per host, and callStart stamps each call with an
 * elapsed-realtime start. callEnd and callFailed remove that stamp to work out the duration and
 * log it with the cached IP. Success and failure counters last for the whole process, and
 * callFailed uses them to work out a success rate. getHostIp lets other code read the same
 * host-to-IP cache.
 */
package com.ai.fly.base.report

import android.os.SystemClock
import android.text.TextUtils
import android.util.LruCache
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.log.GourdLog
import com.dralavo.net.wup.converter.WupFuncName
import tv.athena.util.NetworkUtils
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Protocol
import retrofit2.Invocation
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URL

object OkHttpEventTracker : EventListener() {

    private val TAG = "OkHttpEventListener"

    /**
     * Keyed by host name and holding the last IP a connection started to for that host; at most 50
     * hosts are kept, and the least recently used is evicted first.
     */
    private val hostIpCache = LruCache<String, String>(50)
    private var successCount = 0
    private var failedCount = 0
    /**
     * Start times of in-flight calls, capped at 100 entries, so with more than 100 calls in flight
     * the oldest stamps can be evicted.
     */
    private val callStartTimes = LruCache<Call, Long>(100)

    /**
     * Parses the URL to get its host and looks that host up in the cache; an empty, unparsable or
     * uncached URL yields 0.0.0.1.
     */
    fun getHostIp(url: String): String {
        if (TextUtils.isEmpty(url)) {
            return "0.0.0.1"
        }
        return try {
            val url: URL = URL(url)
            hostIpCache.get(url.host) ?: "0.0.0.1"
        } catch (e: Exception) {
            e.printStackTrace()
            "0.0.0.1"
        }
    }

    override fun connectStart(call: Call?, address: InetSocketAddress?, proxy: Proxy?) {
        address?.address?.hostAddress?.let {
            // A later connection to the same host overwrites the IP stored earlier.
            hostIpCache.put(call!!.request().url().host(), it)
        }
    }

    override fun callStart(call: Call) {
        callStartTimes.put(call, SystemClock.elapsedRealtime())
    }

    override fun callEnd(call: Call?) {
        val endTime = SystemClock.elapsedRealtime()
        // A call with no recorded start, for example one whose stamp was evicted, is ignored, so
        // successCount only grows for calls whose stamp is still found.
        val startTime = callStartTimes.remove(call) ?: return
        val duration = endTime - startTime
        val ip = hostIpCache.get(call!!.request().url().host()) ?: "0.0.0.1"
        GourdLog.info(TAG, "callEnd: $ip, ${duration}ms,${call.request()}")
        successCount++
    }

    override fun connectEnd(
        call: Call?,
        address: InetSocketAddress?,
        proxy: Proxy?,
        protocol: Protocol?,
    ) {
    }

    override fun connectFailed(
        call: Call?,
        address: InetSocketAddress?,
        proxy: Proxy?,
        protocol: Protocol?,
        ioe: IOException?,
    ) {

    }

    override fun callFailed(call: Call?, ioe: IOException) {
        // Cancellations are matched on the message, ignoring case, and are neither counted nor
        // logged.
        if ("Canceled".equals(ioe.message, true)) {
            return
        }
        val invocation =
            call!!.request().tag(Invocation::class.java)
        var wupFuncName = ""
        if (invocation != null) {
            val annotation: WupFuncName? =
                invocation.method()
                    .getAnnotation(WupFuncName::class.java)
            if (annotation != null && annotation.value != null) {
                wupFuncName = annotation.value
            }
            // Calls whose Retrofit method carries the reportEvent function name return here, so
            // failed report uploads do not count against the rate.
            if ("reportEvent".equals(wupFuncName, false)) {
                return
            }
        }
        // Failures while the device is offline are not counted either.
        if (!NetworkUtils.isNetworkAvailable(RuntimeContext.getContext())) {
            return
        }
        failedCount++
        val ip = hostIpCache.get(call.request().url().host()) ?: "0.0.0.1"
        val endTime = SystemClock.elapsedRealtime()
        // If the start stamp is missing, the duration comes out as 0.
        val startTime = callStartTimes.remove(call) ?: endTime
        val duration = endTime - startTime

        val map = (HashMap<String, String>()).also {
            it["server_ip"] = ip
            it["spend_time"] = duration.toString()
            it["url"] = call.request().url().toString()
            it["wup_func_name"] = wupFuncName
            it["exception"] = ioe.javaClass.name
            it["http_method"] = call.request().method()
            it["failed_count"] = failedCount.toString()
            it["success_count"] = successCount.toString()
            // failedCount was raised above, so the divisor is at least 1; for example, 3 successes
            // and 1 failure give 3 / 4 * 100 = 75.00%.
            it["success_rate"] = "%.2f%%".format((successCount * 1f) / (successCount + failedCount) * 100)
        }
        GourdLog.error(TAG, "callFailed: $ip, ${duration}ms, $ioe")
    }

}
