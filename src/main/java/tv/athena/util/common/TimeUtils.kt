package tv.athena.util.common

import java.text.DateFormat
import java.text.ParseException

object TimeUtils {

    /** Milliseconds of [time] parsed with [format]; -1 when it cannot be parsed. */
    @JvmStatic
    fun parseMillis(time: String?, format: DateFormat): Long {
        if (time.isNullOrEmpty()) return -1
        return try {
            format.parse(time)?.time ?: -1
        } catch (e: ParseException) {
            -1
        }
    }
}
