package com.ai.fly.utils

import android.text.format.DateUtils

/** Times shown to the user. */
object TimeFormatHelper {

    /**
     * [timeMillis] relative to now in the user's language ("5 minutes ago", "Yesterday"); a time a
     * week or more ago shows as its date.
     */
    @JvmStatic
    fun formatRelativeTime(timeMillis: Long): String {
        val now = System.currentTimeMillis()
        return DateUtils.getRelativeTimeSpanString(
            timeMillis, now, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE
        ).toString()
    }
}
