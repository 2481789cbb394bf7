/*
 * Hour converts hours to seconds, e.g. 2 gives 7200.
 */
package tv.athena.util

import java.util.concurrent.TimeUnit

object TimeUtils {

    object Hour {
        fun toSeconds(hours: Long): Long = TimeUnit.HOURS.toSeconds(hours)
    }
}
