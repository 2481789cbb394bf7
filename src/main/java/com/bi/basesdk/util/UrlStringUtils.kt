package com.bi.basesdk.util

object UrlStringUtils {

    private val SIZE = Regex("(\\d+)[xX](\\d+)")

    /**
     * Width and height written in the file name of an image url, e.g. "cover_720x1280.jpg" gives
     * [720, 1280]; null when the name carries no size.
     */
    @JvmStatic
    fun getImageSize(url: String?): IntArray? {
        if (url.isNullOrEmpty()) return null
        val name = url.substringBefore('?').substringAfterLast('/')
        val match = SIZE.findAll(name).lastOrNull() ?: return null
        val w = match.groupValues[1].toIntOrNull() ?: return null
        val h = match.groupValues[2].toIntOrNull() ?: return null
        return intArrayOf(w, h)
    }
}
