/*
 * Declares the web view service: opening a JS-enabled web activity, building a web fragment, JSON
 * conversion and registering JS API modules.
 */
package com.obdelia.webview.api

import android.content.Context
import androidx.annotation.Keep
import webcore.WebFragment
import webcore.WebViewFeature

/**
 * Arguments are passed by position. WebViewServiceImpl reads theme as the webviewFeature extra,
 * useTitle as page-title use, and isRefreshing as the flag that disables refresh.
 */
@Keep
interface IWebViewService {

    /**
     * 打开集成了JsApi的h5框架可以参考该方法
     *
     * context 不能为空,不然无法启动Activity,
     * @param url 可以是任意的需要在appwebview中打开的链接
     */
    fun toJSSupportedWebView(context: Context, url: String, urlEncodeTitle: String?,
                             theme: Int, isFullScreen: Boolean, useTitle: Boolean,
                             isRefreshing: Boolean,useFeedback: Boolean, showDialog: Boolean, requestCode: Int, returnRefresh: Int, returnRefreshPart: Int)

    fun getWebViewFragment(url: String, feature: WebViewFeature): WebFragment

    fun toJson(p: Any?): String

    fun addJsApiModule(iApiModule: IJsApiModule)

    class WebViewServiceHolder
}
