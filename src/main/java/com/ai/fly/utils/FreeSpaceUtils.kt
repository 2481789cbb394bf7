package com.ai.fly.utils

import android.os.StatFs
import com.dralavo.commonutil.system.RuntimeContext

/**
 * Free space of the storage the app writes its work files to.
 */
object FreeSpaceUtils {

    /** Bytes available to the app under its cache directory, in MB. */
    @JvmStatic
    fun getAvailableSizeMb(): Long {
        val dir = RuntimeContext.getContext().externalCacheDir ?: RuntimeContext.getContext().cacheDir
        return StatFs(dir.absolutePath).availableBytes / (1024L * 1024L)
    }
}
