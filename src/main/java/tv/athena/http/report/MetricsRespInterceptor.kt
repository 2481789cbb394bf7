/*
 * Reports each intercepted response inside a CoroutinesTask that is started at once. It passes
 * HttpMetricsReporter the sCode field, the URL without its query string, the cost and the status
 * code.
 */
package tv.athena.http.report

import android.util.Log
import metrics.HttpMetricsReporter
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.IResponseInterceptor
import tv.athena.util.taskexecutor.CoroutinesTask

class MetricsRespInterceptor : IResponseInterceptor {
    var sCode = 0
    override fun intercept(iRequest: IRequest<*>, iResponse: IResponse<*>?, cost: Long, throwable: Throwable?) {
        CoroutinesTask {
            // A missing response, as after a failed request, is reported as status "-1".
            val statusCode = iResponse?.statusCode?.toString() ?: "-1"

            var url: String = iRequest.url ?: "unKnow"
            if (url.contains("?")) {
                url = url.substring(0, url.indexOf("?"))
            }
            url = url ?: "unKnow"
            Log.d("HttpReport", "sCode : $sCode ,url : $url---> statusCode : $statusCode  --->cost : $cost")
            HttpMetricsReporter.report(sCode, url, cost, statusCode)
        }.start()
    }
}
