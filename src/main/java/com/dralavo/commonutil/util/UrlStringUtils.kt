package com.dralavo.commonutil.util

import android.net.Uri

/**
 * Query parsing and file names derived from urls or paths.
 */
object UrlStringUtils {

    /** The query parameters of [url]; empty for null or a url without a query. */
    @JvmStatic
    fun parseQueryParams(url: String?): Map<String, String> {
        val result = LinkedHashMap<String, String>()
        if (url.isNullOrEmpty()) return result
        val uri = Uri.parse(url)
        for (name in uri.queryParameterNames) {
            result[name] = uri.getQueryParameter(name) ?: ""
        }
        return result
    }

    /** MD5 hex of [str]. */
    @JvmStatic
    fun toHash(str: String): String = Md5Util.md5(str)

    /** A file name (without extension) unique to [url]: its MD5 hex. */
    @JvmStatic
    fun toFileName(url: String): String = Md5Util.md5(url)
}
