/*
 * Cuts a URL at its first '?', dropping the query; a URL that starts with '?' is left whole.
 */
package com.bi.basesdk.http

object UrlUtils {
    /**
     * 请求URL上的参数, 做切割
     */
    fun stripQuery(url: String): String {
        val index = url.indexOf('?')
        if (index > 0) {
            return url.substring(0, index)
        }
        return url
    }
}
