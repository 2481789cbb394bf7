package com.bi.minivideo.utils

import java.util.Locale

/** Lengths in seconds as the picker shows them: m:ss, or h:mm:ss from an hour on. */
object TimeFormatUtil {
    @JvmStatic
    fun format(seconds: Int): String {
        val s = seconds.coerceAtLeast(0)
        return if (s >= 3600) {
            String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
        } else {
            String.format(Locale.US, "%d:%02d", s / 60, s % 60)
        }
    }

    @JvmStatic
    fun formatDuration(seconds: Int): String = format(seconds)
}
