package com.dralavo.webview

import android.app.Activity
import android.content.Context

/** Opens web pages: in the browser, in the app's web view, and the privacy/terms pages. */
interface WebViewService {

    fun gotoBrowser(activity: Activity, url: String?)

    fun gotoWebView(activity: Activity, title: String, url: String)

    fun toAdWebView(context: Context?, url: String?)

    fun toPrivacyPolicy(context: Context, defaultUrl: String)

    fun toTermsOfUse(context: Context)
}
