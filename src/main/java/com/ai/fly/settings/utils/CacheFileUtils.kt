package com.ai.fly.settings.utils

import java.io.File
import java.text.DecimalFormat

/** Sizes and deletion of the cache folders the settings screen cleans. */
object CacheFileUtils {

    /** Deletes [file], a folder with everything in it. */
    @JvmStatic
    fun delete(file: File): Boolean = file.deleteRecursively()

    /** The bytes of the files under [path] (0 when it does not exist). */
    @JvmStatic
    fun getSize(path: String): Long =
        File(path).walkTopDown().filter { it.isFile }.sumOf { it.length() }

    /** [size] bytes in megabytes with up to two decimals, e.g. "0M", "1.5M". */
    @JvmStatic
    fun formatSize(size: Long): String = DecimalFormat("0.##").format(size / (1024.0 * 1024.0)) + "M"
}
