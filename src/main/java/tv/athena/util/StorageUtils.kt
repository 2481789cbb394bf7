package tv.athena.util

import android.content.Context
import java.io.File

object StorageUtils {

    /** The external cache folder when available, else the internal one. */
    @JvmStatic
    fun getAppCacheDir(context: Context): File = context.externalCacheDir ?: context.cacheDir
}
