package com.ai.fly.biz.main

import android.content.Intent
import android.net.Uri

/**
 * The links the app opens from outside:
 * - deep links `vfly://fly.ai.com?r=…&action=…`;
 * - share links `afshare://app.example?…` (AppsFlyer attribution of a shared video);
 * - app links `https://app.example/…?action=…`.
 */
object DeepLinkParser {
    const val DEEP_LINK_SCHEME = "vfly"
    const val DEEP_LINK_HOST = "fly.ai.com"
    const val SHARE_LINK_SCHEME = "afshare"
    const val LINK_HOST = "app.example"

    val instance: DeepLinkParser get() = this

    fun isDeepLinkUri(uri: Uri?): Boolean =
        uri != null && DEEP_LINK_SCHEME == uri.scheme && DEEP_LINK_HOST == uri.host

    fun hasDeepLinkIntent(intent: Intent?): Boolean = isDeepLinkUri(intent?.data)

    fun isAppLinkUrl(url: String?): Boolean {
        val uri = parse(url) ?: return false
        val host = uri.host ?: return false
        return "https" == uri.scheme && (host == LINK_HOST || host.endsWith(".$LINK_HOST"))
    }

    fun isShareLink(url: String?): Boolean {
        val uri = parse(url) ?: return false
        return SHARE_LINK_SCHEME == uri.scheme && LINK_HOST == uri.host
    }

    private fun parse(url: String?): Uri? = if (url.isNullOrEmpty()) null else Uri.parse(url)
}
