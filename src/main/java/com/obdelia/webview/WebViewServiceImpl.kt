/*
 * Implements the web view service registered for IWebViewService. JS API modules are handed to the
 * shared JsApiModuleRegistry, and fragments come from WebViewFragment. toJSSupportedWebView packs
 * its arguments into Intent extras and launches JsSupportWebActivity with them.
 */
package com.obdelia.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.obdelia.webview.api.IJsApiModule
import com.obdelia.webview.api.IWebViewService
import com.obdelia.webview.fragment.WebViewFragment
import com.obdelia.webview.util.JsonParser
import com.obdelia.webview.util.UrlSchemeUtil
import webcore.WebFragment
import webcore.WebViewFeature
import tv.athena.annotation.ServiceRegister
import webview.jsapi.JsApiModuleRegistry

@ServiceRegister(serviceInterface = IWebViewService::class)
class WebViewServiceImpl : IWebViewService {
    override fun addJsApiModule(iApiModule: IJsApiModule) {
        JsApiModuleRegistry.register(iApiModule)
    }

    override fun getWebViewFragment(url: String, feature: WebViewFeature): WebFragment {
        return WebViewFragment.newInstance(url, feature)
    }

    override fun toJSSupportedWebView(context: Context, url: String, title: String?, webViewFeature: Int, isFullScreen: Boolean, isUsePageTitle: Boolean, isDisableRefresh: Boolean, isUseFeedBack: Boolean, isShowDialog: Boolean, requestCode: Int, returnRefresh: Int, returnRefreshPart: Int) {
        val intent = Intent()
        intent.setClass(context, JsSupportWebActivity::class.java)
        // The URL passes through forceHttps first, so an http link becomes https only when
        // UrlSchemeUtil.hostFlags maps its host, or else the force key, to 1. Otherwise the link
        // is sent unchanged.
        intent.putExtra("yyweburl", UrlSchemeUtil.forceHttps(url))
        intent.putExtra("yywebtitle", title)
        intent.putExtra("webviewFeature", webViewFeature)
        intent.putExtra("usepagetitle", isUsePageTitle)
        intent.putExtra("return_refresh", returnRefresh)
        intent.putExtra("return_refresh_part", returnRefreshPart)
        // Optional extras are added only when their flag is true, so the activity sees a missing
        // extra for false. disableRefresh is stored as a string, not a boolean.
        if (isDisableRefresh) {
            intent.putExtra("disableRefresh", "disableRefresh")
        }
        if (isFullScreen) {
            intent.putExtra("full_screen", true)
        }
        if (isUseFeedBack) {
            intent.putExtra("usefeedback", true)
        }
        if (isShowDialog) {
            intent.putExtra("showdialog", true)
        }
        // A non-Activity context has no task to launch into, and Android requires NEW_TASK there.
        // No result can come back in that case, so requestCode is unused. From an Activity, the
        // result returns with requestCode.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } else
            (context as Activity).startActivityForResult(intent, requestCode)
    }

    override fun toJson(p: Any?): String {
        return JsonParser.toJson(p)
    }
}
