/*
 * Times each OkHttp call phase by phase and logs a summary when the call finishes. callStart puts
 * a CallMetrics for the Call into a synchronized map. DNS, connect, request and response events
 * then update that record's start times, durations and byte counts. callEnd or callFailed removes
 * the record and has it log its results, with computeResultCode turning the cancel state, HTTP
 * status and exception into a string code. Events for a call that has no record are ignored
 * through the safe call on the map lookup.
 */
package com.bi.basesdk.http.event

import android.annotation.SuppressLint
import android.os.SystemClock
import androidx.collection.ArrayMap
import com.bi.basesdk.http.CountryUtils
import com.bi.basesdk.http.HttpConfig
import com.bi.basesdk.http.UrlUtils
import app.log2.LogFacade
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import org.apache.http.conn.ConnectTimeoutException
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Collections
import javax.net.ssl.SSLException

/**
 * EventListener 统计接口相关信息
 *
 *
 * 接口耗时，流量消耗
 */
class MetricsEventListener : EventListener() {

    companion object {

        private const val TAG = "MetricsMonitorListener"

        //正常
        private const val CODE_OK = "0"
        //连接超时
        private const val CODE_CONNECT_TIMEOUT = "-1"
        //未知错误
        private const val CODE_UNKNOWN_ERROR = "-2"
        //读取数据超时
        private const val CODE_SOCKET_TIMEOUT = "-3"
        //Https 错误
        private const val CODE_SSL_ERROR = "-4"
        //请求取消
        private const val CODE_CANCELED = "-6"
        //解析域名失败
        private const val CODE_UNKNOWN_HOST = "-7"
        //无网络
        private const val CODE_NO_NETWORK = "-8"
        //可能没有联网解析
        private const val CODE_UNKNOWN_HOST_NO_NETWORK = "-9"
        //Socket错误
        private const val CODE_SOCKET_ERROR = "-10"

        fun getTag(): String {
            return MetricsEventListener.TAG
        }
    }

    /**
     * Synchronized because events for different calls can arrive on different threads. Entries are
     * added only in callStart and removed only in callEnd or callFailed.
     */
    private val callMetrics = Collections.synchronizedMap(ArrayMap<Call, CallMetrics>())

    @SuppressLint("MissingPermission")
    private fun computeResultCode(e: IOException?, call: Call, httpCode: Int): String {
        // Checks run in order: cancellation beats everything, a 2xx with no exception gives "0",
        // and any other positive status with no exception is returned as its number, so 404 gives
        // "404". Exception types are checked only after these.
        return when {
            call.isCanceled() -> {
                CODE_CANCELED
            }
            e == null && httpCode in 200..299 -> {
                CODE_OK
            }
            // A call that ended without an exception but never received response headers keeps
            // httpCode -1, fails every check below and lands in the else branch.
            e == null && httpCode > 0 -> {
                httpCode.toString()
            }
            e is ConnectTimeoutException -> {
                CODE_CONNECT_TIMEOUT
            }
            e is SocketTimeoutException -> {
                CODE_SOCKET_TIMEOUT
            }
            e is SSLException -> {
                CODE_SSL_ERROR
            }
            e is SocketException -> {
                CODE_SOCKET_ERROR
            }
            e is UnknownHostException -> {
                // A DNS failure while the device reports no network gives -9 instead of -7.
                if (!NetworkUtils.isNetworkAvailable(RuntimeInfo.appContext)) {
                    CODE_UNKNOWN_HOST_NO_NETWORK
                } else {
                    CODE_UNKNOWN_HOST
                }
            }
            else -> {
                // Any other exception, or none with no HTTP status, gives -8 without network and
                // -2 otherwise.
                if (!NetworkUtils.isNetworkAvailable(RuntimeInfo.appContext)) {
                    CODE_NO_NETWORK
                } else {
                    CODE_UNKNOWN_ERROR
                }
            }
        }
    }

    override fun callEnd(call: Call) {
        super.callEnd(call)
        // Normal completion. The record is removed before reporting, so later events for this call
        // find nothing, and the code comes only from cancel state and HTTP status.
        callMetrics.remove(call)?.reportFailure()
    }

    override fun callFailed(call: Call, ioe: IOException) {
        super.callFailed(call, ioe)
        // Passes the exception so computeResultCode can classify it by type.
        callMetrics.remove(call)?.reportFailure(ioe)
    }

    override fun callStart(call: Call) {
        // Replaces any earlier record for the same Call; the constructor captures the start time
        // used for callTime.
        callMetrics[call] = CallMetrics(call)
    }

    override fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy?, protocol: Protocol?) {
        callMetrics[call]?.connectEnd()
    }

    override fun connectFailed(call: Call?, inetSocketAddress: InetSocketAddress?, proxy: Proxy?, protocol: Protocol?,
                           ioe: IOException?,) {
        // A failed attempt still closes the connect timer. Example: start at 100 and fail at 150
        // records 50; a retry starting at 160 and ending at 190 then overwrites it with 30.
        callMetrics[call]?.connectEnd()
    }

    override fun connectStart(call: Call?, inetSocketAddress: InetSocketAddress?, proxy: Proxy?) {
        callMetrics[call]?.connectStart()
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: MutableList<InetAddress>?) {
        callMetrics[call]?.dnsEnd()
    }

    override fun dnsStart(call: Call, domainName: String) {
        callMetrics[call]?.dnsStart()
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        callMetrics[call]?.requestBodyEnd(byteCount)
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        super.requestHeadersEnd(call, request)
        callMetrics[call]?.requestHeadersEnd(request)
    }

    override fun requestHeadersStart(call: Call) {
        super.requestHeadersStart(call)
        callMetrics[call]?.requestHeadersStart()
    }

    override fun responseBodyEnd(call: Call?, byteCount: Long) {
        callMetrics[call]?.responseBodyEnd(byteCount)
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        super.responseHeadersEnd(call, response)
        // Called for each response's headers, so later values overwrite earlier ones.
        callMetrics[call]?.setProtocol(response.protocol())
        callMetrics[call]?.setHttpCode(response.code())
    }

    override fun responseHeadersStart(call: Call) {
        callMetrics[call]?.responseHeadersStart()
    }

    /**
     * 记录一次调用相关信息
     */
    private inner class CallMetrics(private val call: Call) {
        private var dnsStart = 0L
        private var dnsDuration = 0L
        private var connectStart = 0L
        private var connectDuration = 0L
        private var requestStart = 0L
        private var requestDuration = 0L
        private var reqSize: Long = 0
        private var responseStart = 0L
        private var responseDuration = 0L
        private var respSize: Long = 0
        private var callDuration = 0L
        private var protocol: Protocol? = null
        private var httpCode = -1
        private val startTime = SystemClock.elapsedRealtime()
        private var traceId = ""

        fun dnsStart() {
            dnsStart = SystemClock.elapsedRealtime()
        }

        fun dnsEnd() {
            if (dnsStart > 0) {
                dnsDuration = SystemClock.elapsedRealtime() - dnsStart
                dnsStart = 0
            }
        }

        fun connectStart() {
            connectStart = SystemClock.elapsedRealtime()
        }

        fun connectEnd() {
            if (connectStart > 0) {
                connectDuration = SystemClock.elapsedRealtime() - connectStart
                connectStart = 0
            }
        }

        /**
         * Measures from headers start to body end, overwriting the headers-only value. Example:
         * headers start at 1000, headers end at 1005 gives 5, and body end at 1030 gives 30.
         * Without a body, the headers-only value stays and reqSize stays 0.
         */
        fun requestBodyEnd(byteCount: Long) {
            if (requestStart > 0) {
                requestDuration = SystemClock.elapsedRealtime() - requestStart
                requestStart = 0
                reqSize = byteCount
            }
        }

        fun requestHeadersEnd(request: Request) {
            // requestStart is not cleared here, so requestBodyEnd can still measure from it.
            if (requestStart > 0) {
                requestDuration = SystemClock.elapsedRealtime() - requestStart
            }
            traceId = TraceIdUtils.traceId(request)
        }

        fun requestHeadersStart() {
            requestStart = SystemClock.elapsedRealtime()
        }

        fun responseHeadersStart() {
            responseStart = SystemClock.elapsedRealtime()
        }

        /**
         * Measures from response headers start to body end and keeps the byte count read.
         */
        fun responseBodyEnd(byteCount: Long) {
            if (responseStart > 0) {
                responseDuration = SystemClock.elapsedRealtime() - responseStart
                responseStart = 0
                respSize = byteCount
            }
        }

        /**
         * Used for both normal and failed completion: it fills in the total time since the record
         * was created, computes the code and logs every field at debug. Any throwable is caught
         * and logged, so the listener callback never throws.
         */
        fun reportFailure(e: IOException? = null) {
            try {
                if (startTime > 0) {
                    callDuration = SystemClock.elapsedRealtime() - startTime
                }
                val code = computeResultCode(e, call, httpCode)
                // The query is dropped before logging.
                val url = UrlUtils.stripQuery(call.request().url().toString())

                // Durations are milliseconds and stay 0 for phases that never ran or finished.
                // requestProtocol reflects the HttpConfig setting, while protocol is the one the
                // response reported, or empty when no response arrived.
                val extra = mapOf(
                    "dns" to dnsDuration.toString(),
                    "connect" to connectDuration.toString(),
                    "request" to requestDuration.toString() ,
                    "reqSize" to reqSize.toString() ,
                    "response" to responseDuration.toString(),
                    "respSize" to respSize.toString(),
                    "code" to code,
                    "httpCode" to httpCode.toString(),
                    "errMsg" to "${e?.message ?: ""}" ,
                    "traceId" to traceId,
                    "callTime" to callDuration.toString() ,
                    "country" to CountryUtils.country() ,
                    "requestProtocol" to if (HttpConfig.isHttp2Enabled) Protocol.HTTP_2.toString()
                    else Protocol.HTTP_1_1.toString(),
                    "protocol" to (protocol?.toString() ?: "")
                )

                //组装数据
                LogFacade.debug(getTag(), "report: URL:$url Time: $callDuration  Extra: $extra ")
            } catch (err: Throwable) {
                LogFacade.errorWithCause(getTag(), "Connect Host Failed", err)
            }
        }

        fun setProtocol(protocol: Protocol?) {
            this.protocol = protocol
        }

        fun setHttpCode(code: Int) {
            httpCode = code
        }
    }

}
