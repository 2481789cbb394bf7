/*
 * Rewrites a URL's scheme between http and https according to per-host flags. Both force methods
 * take the host from extractHost and ask isForced. Only the leading scheme is replaced, and any
 * other input comes back unchanged. hostFlags starts null, so nothing is rewritten until a map is
 * assigned.
 */
package com.obdelia.webview.util

import java.net.URI
import java.util.concurrent.ConcurrentMap

object UrlSchemeUtil {
    // usage host1: int,host2:int,host3:int,host4:int
    const val FORCE_KEY = "force"
    const val HTTPS_PREFIX = "https:"
    const val HTTP_PREFIX = "http:"

    /**
     * Maps each host to a flag, where 1 means forced. The FORCE_KEY entry covers hosts that have
     * no entry of their own.
     */
    var hostFlags: ConcurrentMap<String, Int>? = null

    fun forceHttp(url: String?): String? {
        var url = url
        if (url != null && !url.isEmpty() && url.startsWith(HTTPS_PREFIX)) {
            val host = extractHost(url)
            if (host != null && !host.isEmpty() && !host.startsWith(HTTP_PREFIX) && isForced(host)) {
                url = Regex("^" + HTTPS_PREFIX).replaceFirst(url, HTTP_PREFIX)
            }
        }
        return url
    }

    fun forceHttps(url: String?): String? {
        var url = url
        if (url != null && !url.isEmpty() && url.startsWith(HTTP_PREFIX)) {
            val host = extractHost(url)
            if (host != null && !host.isEmpty() && !host.startsWith(HTTPS_PREFIX) && isForced(host)) {
                url = Regex("^" + HTTP_PREFIX).replaceFirst(url, HTTPS_PREFIX)
            }
        }
        return url
    }

    /**
     * Falls back to the whole URL when URI parsing throws or yields no host. Strings that do not
     * start with http give null.
     */
    fun extractHost(url: String?): String? {
        if (url != null && url.startsWith("http")) {
            var host = url
            try {
                val uri = URI(url)
                if (uri.host != null) {
                    host = uri.host
                }
            } catch (ignore: Throwable) {
                // ignore;
            }

            return (host)
        }
        return null
    }

    /**
     * With flags {a.com=0, force=1}, a.com gives false and b.com gives true, because a host's own
     * entry overrides the force key.
     */
    fun isForced(host: String): Boolean {
        if (hostFlags == null || hostFlags!!.size <= 0) {
            return false
        }
        if (hostFlags!!.containsKey(host)) {
            return hostFlags!![host] == 1
        }
        if (hostFlags!!.containsKey(FORCE_KEY)) {
            return hostFlags!![FORCE_KEY] == 1
        }
        return false
    }

}
