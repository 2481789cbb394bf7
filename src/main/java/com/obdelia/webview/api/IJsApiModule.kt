/*
 * Defines a JS bridge module with a name, a per-method invoke taking data, an optional async
 * callback and the host page, and a release step.
 */
package com.obdelia.webview.api

import androidx.annotation.Keep
import webview.jsapi.WebHost

@Keep
interface IJsApiModule {

    interface JsApiCallback {
        fun invokeCallback(result: String)
    }

    fun moduleName(): String
    fun invoke(method: String, data: String, callback: JsApiCallback?, webviewhost: WebHost): String
    fun release()

    interface JsApiMarker // marker interface
}
