/*
 * Picks a base directory for a named cache file, preferring external storage unless told to stay
 * internal, and returns that path joined with the name. No file or directory is created.
 */
package app.storage

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import java.io.File

object CacheDirectory {

    @JvmStatic
    fun getUniqueCacheFile(context: Context, internalOnly: Boolean, uniqueName: String): File {
        val dirPath: String;

        // internalOnly uses the app cache. Unmounted removable storage also uses it. Every other
        // case tries the external directory and falls back to the app cache when that is null.
        if (internalOnly) {
            dirPath = context.cacheDir.getPath()
        } else if (!isExternalStorageUsable()) {
            if (isRemovableStorage()) {
                dirPath = context.cacheDir.getPath()
            } else {
                dirPath = getExternalCacheDir(context)?.path ?: context.cacheDir.path
            }
        } else {
            dirPath = getExternalCacheDir(context)?.path ?: context.cacheDir.path
        }

        return File(dirPath + File.separator + uniqueName)
    }


    //Storage state is mounted, read-write or read-only.
    fun isExternalStorageMounted(): Boolean {
        val state = Environment.getExternalStorageState()

        // A read-only state also counts, so read-only storage still sends getUniqueCacheFile to
        // the external directory.
        if (android.os.Environment.MEDIA_MOUNTED == state
            || android.os.Environment.MEDIA_MOUNTED_READ_ONLY == state) {
            return true
        }
        return false
    }

    fun getExternalCacheDir(context : Context ): File? {
        // Above API 28 this is the app-specific external cache, which may be null. At or below 28,
        // holding write permission returns the external storage root itself, not a cache
        // subdirectory.
        if (Build.VERSION.SDK_INT > 28) {
            return context.externalCacheDir
        }

        var file: File? = null

        if (hasWriteExternalPermission(context)) {
            val dir = Environment.getExternalStorageDirectory()

            file = File(dir.path)
        } else {
            file = context.externalCacheDir
        }

        return file
    }

    fun hasWriteExternalPermission(context: Context): Boolean {
        val perm = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        if (perm == PackageManager.PERMISSION_GRANTED) {
            return true
        }

        return false
    }

    fun isExternalStorageUsable(): Boolean {
        return isExternalStorageMounted()
    }

    fun isRemovableStorage(): Boolean {
        // Below Gingerbread, storage is always treated as removable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return true
        }

        return Environment.isExternalStorageRemovable()
    }

}
