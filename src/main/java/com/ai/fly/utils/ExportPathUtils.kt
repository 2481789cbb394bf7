package com.ai.fly.utils

import android.os.Environment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Where exported videos are copied for the gallery: the app's folder in the shared DCIM folder.
 */
object ExportPathUtils {

    private const val DIR_NAME = "MvMaker"

    /** The export folder, made when missing, with a trailing separator. */
    @JvmStatic
    fun getExportDir(): String {
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), DIR_NAME)
        dir.mkdirs()
        return dir.absolutePath + File.separator
    }

    /** A new file name for an exported video, from the time to the millisecond. */
    @JvmStatic
    fun newVideoFileName(): String =
        "VID_" + SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date()) + ".mp4"
}
