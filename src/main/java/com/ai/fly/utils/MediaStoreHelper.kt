package com.ai.fly.utils

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import java.io.File

object MediaStoreHelper {

    /**
     * Shows [file] in the gallery: from Android 10 on a copy named [fileName] goes to MediaStore's
     * Movies (a video) or Pictures folder [dirName]; before, the file itself is scanned where it is.
     * Returns its uri, or null when MediaStore refused it.
     */
    @JvmStatic
    @JvmOverloads
    fun addMediaToGallery(context: Context, file: File, fileName: String = file.name, dirName: String = "result_video"): Uri? {
        if (MediaStoreUtil.isPreQ()) {
            MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
            return Uri.fromFile(file)
        }
        return if (file.name.endsWith(".mp4", ignoreCase = true)) {
            MediaStoreUtil.insertVideoUri(file.absolutePath, fileName, dirName)
        } else {
            MediaStoreUtil.insertImageUri(file.absolutePath, fileName, dirName)
        }
    }
}
