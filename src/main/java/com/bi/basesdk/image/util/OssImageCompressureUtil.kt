package com.bi.basesdk.image.util

import android.net.Uri
import com.bi.baseapi.image.ImageResource

/**
 * Rewrites image URLs on Aliyun OSS so that the server sends a smaller image: an ossOption n > 0
 * asks for the image scaled to 1/n of its size (1 keeps the size) and converted to WebP, through
 * the x-oss-process parameter. An ossOption of 0 or less, a URL on another host, a local path, or
 * a URL that already carries x-oss-process are left as they are.
 */
object OssImageCompressureUtil {

    private const val PROCESS_PARAM = "x-oss-process"
    private const val OSS_HOST_SUFFIX = ".aliyuncs.com"

    fun processUrl(url: String?, ossOption: Int): String? {
        if (url.isNullOrEmpty() || ossOption <= 0) return url
        val uri = Uri.parse(url)
        val scheme = uri.scheme
        if (scheme != "http" && scheme != "https") return url
        val host = uri.host ?: return url
        if (!host.endsWith(OSS_HOST_SUFFIX)) return url
        if (uri.getQueryParameter(PROCESS_PARAM) != null) return url
        val percent = (100 / ossOption).coerceAtLeast(1)
        return uri.buildUpon()
            .appendQueryParameter(PROCESS_PARAM, "image/resize,p_$percent/format,webp")
            .build()
            .toString()
    }

    /** The model to load for an ImageResource: its URL, rewritten like [processUrl]. */
    fun processResource(ossOption: Int, resource: ImageResource): Any? = processUrl(resource.url, ossOption)
}
