package webview.jsapi

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.dralavo.log.Logger
import com.obdelia.webview.api.IJsApiModule
import com.obdelia.webview.bean.ResultData
import com.obdelia.webview.util.JsonParser
import java.util.concurrent.FutureTask

/**
 * What a page's script calls, as `window.[NAME].invoke(module, method, params, callback)`: the
 * method of the module of that name in [JsApiModuleRegistry], run on the main thread with the
 * page's [host]. Its answer is returned; a later result is handed to the page's function named
 * [callback], if any, as `callback(result)`.
 */
class JsApiBridge(private val webView: WebView, private val host: WebHost) {

    @JavascriptInterface
    fun invoke(module: String?, method: String?, params: String?, callback: String?): String {
        val apiModule = module?.let { JsApiModuleRegistry.modules[it] }
        if (apiModule == null || method.isNullOrEmpty()) {
            Logger.info(TAG, "no JS API %s.%s", module, method)
            return JsonParser.toJson(ResultData(-1, "no api $module.$method", ""))
        }
        val jsCallback = callback?.takeIf { it.isNotEmpty() }?.let { name ->
            object : IJsApiModule.JsApiCallback {
                override fun invokeCallback(result: String) {
                    webView.post { webView.evaluateJavascript("$name($result)", null) }
                }
            }
        }
        return onMainThread { apiModule.invoke(method, params ?: "", jsCallback, host) }
    }

    /** Pages call from the WebView's own thread; the modules work with the screen's views. */
    private fun onMainThread(call: () -> String): String {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return call()
        }
        val task = FutureTask(call)
        Handler(Looper.getMainLooper()).post(task)
        return task.get()
    }

    companion object {
        const val NAME = "appJsApi"
        private const val TAG = "JsApiBridge"
    }
}
