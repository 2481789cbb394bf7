package tv.athena.util.common

import java.io.File
import java.io.IOException

object FileIOUtils {

    /** The UTF-8 text of the file [path], or null when there is none or it cannot be read. */
    @JvmStatic
    fun readText(path: String?): String? {
        if (path.isNullOrEmpty()) return null
        return try {
            File(path).readText(Charsets.UTF_8)
        } catch (e: IOException) {
            null
        }
    }
}
