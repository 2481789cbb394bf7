package tv.athena.util.common

import java.io.File
import java.io.IOException

/**
 * File helpers that accept null paths; a null or empty path is a file that does not exist.
 */
object FileUtils {

    @JvmStatic
    fun isFileExists(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    /** Copies the file [src] to [dst], creating dst's folder; false on failure. */
    @JvmStatic
    fun copyFile(src: File?, dst: File?): Boolean {
        if (src == null || dst == null) return false
        return try {
            src.copyTo(dst, overwrite = true)
            true
        } catch (e: IOException) {
            false
        }
    }

    @JvmStatic
    fun copyFile(srcPath: String?, dstPath: String?): Boolean {
        if (srcPath.isNullOrEmpty() || dstPath.isNullOrEmpty()) return false
        return copyFile(File(srcPath), File(dstPath))
    }

    /** Copies the file or folder [srcPath] to [dstPath]; false on failure. */
    @JvmStatic
    fun copy(srcPath: String?, dstPath: String?): Boolean {
        if (srcPath.isNullOrEmpty() || dstPath.isNullOrEmpty()) return false
        return try {
            File(srcPath).copyRecursively(File(dstPath), overwrite = true)
        } catch (e: IOException) {
            false
        }
    }

    /** Deletes the file or folder [path] with its content; true when nothing is left. */
    @JvmStatic
    fun delete(path: String?): Boolean = path.isNullOrEmpty() || File(path).deleteRecursively()
}
