package com.bi.minivideo.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object VideoNameUtil {
    /** A new name for a made video, from the time: e.g. video_20240101_120000_123. */
    @JvmStatic
    fun createVideoName(): String = "video_" + SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date())
}
