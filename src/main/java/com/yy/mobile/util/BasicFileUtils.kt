/*
 * Checks whether a non-empty path names an existing file or folder.
 */
package com.yy.mobile.util

import java.io.File

object BasicFileUtils {

    @JvmStatic
    fun isFileExisted(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()
}
