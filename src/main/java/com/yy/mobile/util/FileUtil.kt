package com.yy.mobile.util

import java.io.Closeable
import java.io.File
import java.io.IOException

object FileUtil {

    @JvmStatic
    fun isFileExist(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    /** Deletes the file or folder at [path] with all its content. */
    @JvmStatic
    fun deleteDir(path: String?) {
        if (!path.isNullOrEmpty()) File(path).deleteRecursively()
    }

    @JvmStatic
    fun safeClose(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: IOException) {
        }
    }
}
