// Stand-in for the Hiido SDK's client of Google Play's deferred deep link, an outside service.
// This build has no such service: every request answers, on the main thread, that there is no
// deferred link (onSuccess with null).
package app.deeplink

import android.os.Handler
import android.os.Looper

class HiidoDeepLinkClient {
    interface Callback {
        fun onSuccess(response: HiidoDeepLinkResult.ResultData2?)
        fun onError(code: Int, message: String)
    }

    private val handler = Handler(Looper.getMainLooper())
    @Volatile
    private var callback: Callback? = null

    fun requestAsync(callback: Callback) {
        this.callback = callback
        handler.post { this.callback?.also { this.callback = null }?.onSuccess(null) }
    }

    fun cancelRequest() {
        callback = null
    }
}
