package storage

import android.os.Build
import android.os.Environment

/**
 * Whether the app still sees shared storage as plain files (before scoped storage), or has to go
 * through MediaStore and content URIs.
 */
object StorageCompat {

    @JvmStatic
    fun isLegacyStorage(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return true
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && Environment.isExternalStorageLegacy()
    }

    /** File paths (and URIs built from them) can be handed to other apps. */
    @JvmStatic
    fun useFileUri(): Boolean = isLegacyStorage()
}
