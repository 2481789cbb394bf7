package com.dralavo.davinci.util

import android.content.Context
import android.os.Environment
import com.dralavo.davinci.editor.DavinciComponents
import java.io.File

/**
 * The editor's folders, under the option's cacheDir (the app's cache when it names none): the
 * downloaded pictures, kept between sessions, and the session's own files, which a new session
 * deletes. Exported images go to the app's pictures folder.
 */
object CacheDirs {

    private fun root(context: Context): File =
        DavinciComponents.getOption()?.cacheDir?.let { File(it) } ?: File(context.cacheDir, "davinci")

    /** The downloaded backgrounds and stickers. */
    @JvmStatic
    fun getBitmapCacheDir(context: Context): String = dir(File(root(context), "bitmaps"))

    /** The files of this session: picked images, their masks and cut-outs. */
    @JvmStatic
    fun getTempCacheDir(context: Context): String = dir(File(root(context), "temp"))

    /** A new file for an exported image. */
    @JvmStatic
    fun getResultImagePath(context: Context): String {
        val pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: File(context.filesDir, "pictures")
        return File(dir(File(pictures, "davinci")), "davinci_${System.currentTimeMillis()}.png").absolutePath
    }

    private fun dir(dir: File): String {
        dir.mkdirs()
        return dir.absolutePath
    }
}
