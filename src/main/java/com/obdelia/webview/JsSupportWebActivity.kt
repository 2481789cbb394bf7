package com.obdelia.webview

import com.dralavo.webview.CommonWebViewActivity
import java.net.URLDecoder

/**
 * The web screen of IWebViewService.toJSSupportedWebView: the page of "yyweburl" under the
 * URL-encoded title "yywebtitle", or the page's title when "usepagetitle" is set or no title is
 * given; "full_screen" hides the title bar.
 */
class JsSupportWebActivity : CommonWebViewActivity() {

    override fun pageUrl(): String = intent.getStringExtra("yyweburl").orEmpty()

    override fun fixedTitle(): String? = intent.getStringExtra("yywebtitle")?.let { runCatching { URLDecoder.decode(it, "UTF-8") }.getOrDefault(it) }

    override fun usesPageTitle(): Boolean = intent.getBooleanExtra("usepagetitle", false) || super.usesPageTitle()

    override fun isFullScreen(): Boolean = intent.getBooleanExtra("full_screen", false)
}
