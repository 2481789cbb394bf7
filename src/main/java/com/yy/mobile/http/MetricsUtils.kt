package com.yy.mobile.http

import okhttp3.HttpUrl

object MetricsUtils {

    /** The URL without query and fragment, so reports group by resource. */
    @JvmStatic
    fun getUrlPrefix(url: String): String {
        val httpUrl = HttpUrl.parse(url) ?: return url.substringBefore('?')
        return httpUrl.scheme() + "://" + httpUrl.host() + ":" + httpUrl.port() + httpUrl.encodedPath()
    }
}
