/*
 * Orders log files newest first by last-modified time and places null or nonexistent files last.
 */
package tv.athena.klog.hide.util

import java.io.File
import java.util.Comparator
import java.util.regex.Pattern

/**
 * <p> 日志文件Comparator
 * <p>
 *
 */
class LogFileComparator : Comparator<File?> {

    private val pattern = Pattern.compile("(19|20)\\d{2}_[0-1][0-9]_[0-9]{2}_[0-9]{2}_[0-9]{2}")
    override fun compare(f1: File?, f2: File?): Int {
        if ((f1 == null || !f1.exists()) && (f2 == null || !f2.exists())) {
            return 0
        }
        if (f1 == null || !f1.exists()) {
            // Only f1 missing gives a positive result, so f1 sorts after f2.
            return 1
        }
        if (f2 == null || !f2.exists()) {
            return -1
        }
        val c1 = f1!!.lastModified()
        val c2 = f2!!.lastModified()
        return when {
            // Example: c1=200 and c2=100 return -1, so the newer f1 comes first.
            c2 < c1 -> -1
            c2 == c1 -> 0
            else -> 1
        }
    }

}
