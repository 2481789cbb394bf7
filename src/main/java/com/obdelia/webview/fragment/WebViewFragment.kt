/*
 * Builds the WebView itself in onCreateView and keeps it in webView until onDestroyView destroys
 * it; while that reference is null, each other method does nothing or returns false. The title the
 * page reports is published through pageTitle, and onSaveInstanceState with onViewCreated carry
 * the navigation history across recreation. newInstance puts the URL into the arguments that
 * onViewCreated loads from.
 */
package com.obdelia.webview.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.MutableLiveData
import com.dralavo.log.Logger
import webcore.WebFragment
import webcore.WebViewFeature
import webview.jsapi.JsApiBridge
import webview.jsapi.UserAgentHolder
import webview.jsapi.WebHost

/**
 * Shows the page at its URL in a WebView that keeps its links inside, with JavaScript on and the
 * app's JS API modules ([JsApiBridge]) open to the page.
 */
class WebViewFragment : WebFragment() {

    override val pageTitle = MutableLiveData<String>()

    private var webView: WebView? = null

    /**
     * Handed to the JS bridge; getActivity throws once the fragment is detached, as
     * requireActivity does.
     */
    private val host = object : WebHost {
        override fun getActivity(): Activity = requireActivity()

        override fun onStatusChanged(status: Int) {
            Logger.info(TAG, "page status %d", status)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = WebView(inflater.context)
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        // Appends to the WebView's default user agent, so the page sees both; nothing is added
        // when there is no suffix.
        UserAgentHolder.getUserAgentSuffix()?.let { view.settings.userAgentString += " $it" }
        // A plain client makes links load in this WebView instead of an outside browser.
        view.webViewClient = WebViewClient()
        view.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(page: WebView?, title: String?) {
                pageTitle.value = title.orEmpty()
            }
        }
        // The page reaches the bridge as a global object under JsApiBridge.NAME.
        view.addJavascriptInterface(JsApiBridge(view, host), JsApiBridge.NAME)
        webView = view
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // restoreState returns null when the bundle holds no WebView state, so the URL is loaded
        // then as well as on first creation.
        if (savedInstanceState == null || webView?.restoreState(savedInstanceState) == null) {
            webView?.loadUrl(requireArguments().getString(KEY_URL).orEmpty())
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webView?.saveState(outState)
    }

    /**
     * Returns false when there is no history, leaving the back press to the caller.
     */
    override fun goBack(): Boolean {
        val view = webView ?: return false
        if (!view.canGoBack()) return false
        view.goBack()
        return true
    }

    /**
     * The reference is cleared so the methods above do nothing until a new view is made.
     */
    override fun onDestroyView() {
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "WebViewFragment"
        private const val KEY_URL = "url"
        private const val KEY_FEATURE = "feature"

        fun newInstance(url: String, feature: WebViewFeature): WebViewFragment = WebViewFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_URL, url)
                putSerializable(KEY_FEATURE, feature)
            }
        }
    }
}
