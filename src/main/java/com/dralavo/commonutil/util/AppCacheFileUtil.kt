package com.dralavo.commonutil.util

import com.dralavo.commonutil.system.RuntimeContext
import java.io.File

/**
 * Named folders in the app's cache: the external cache when present, else the internal one.
 */
object AppCacheFileUtil {

    /** The folder [name] in the cache, created if missing (it may still not exist if that fails). */
    @JvmStatic
    fun getCacheDir(name: String): File {
        val context = RuntimeContext.getContext()
        val dir = File(context.externalCacheDir ?: context.cacheDir, name)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    @JvmStatic
    fun getDir(name: String): File = getCacheDir(name)
}
