package timeutil

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {

    /** Formats [timeMillis] with the SimpleDateFormat [pattern], in the default time zone. */
    @JvmStatic
    fun timeFormat(timeMillis: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.US).format(Date(timeMillis))
}
