package com.dralavo.commonutil.util

import android.content.Context
import android.media.MediaScannerConnection
import android.webkit.MimeTypeMap
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipInputStream

object FileUtils {

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: IOException) {
        }
    }

    /** Copies [src] over [dst], creating dst's folder. */
    @JvmStatic
    @Throws(IOException::class)
    fun copyFile(src: File, dst: File) {
        dst.parentFile?.mkdirs()
        src.inputStream().use { input -> FileOutputStream(dst).use { input.copyTo(it) } }
    }

    /** Makes [file] ready to be written: its folder exists and no old file is in the way. */
    @JvmStatic
    fun prepareFile(file: File) {
        file.parentFile?.mkdirs()
        if (file.exists()) {
            file.delete()
        }
    }

    /** Deletes a file, or a folder with all its content. */
    @JvmStatic
    fun delete(file: File): Boolean = file.deleteRecursively()

    @JvmStatic
    fun deleteFile(file: File): Boolean = delete(file)

    /** Deletes the content of the folder [path]; the folder itself too when [deleteSelf]. */
    @JvmStatic
    @JvmOverloads
    fun deleteDir(path: String, deleteSelf: Boolean = true) {
        val dir = File(path)
        if (deleteSelf) {
            dir.deleteRecursively()
        } else {
            dir.listFiles()?.forEach { it.deleteRecursively() }
        }
    }

    @JvmStatic
    fun isImage(path: String): Boolean {
        val ext = MimeTypeMap.getFileExtensionFromUrl(path).ifEmpty { path.substringAfterLast('.', "") }
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.lowercase())
        return mime != null && mime.startsWith("image/")
    }

    /** Asks the media scanner to index [file], so it shows up in the gallery. */
    @JvmStatic
    fun scanMediaFile(context: Context?, file: File) {
        context ?: return
        MediaScannerConnection.scanFile(context.applicationContext, arrayOf(file.absolutePath), null, null)
    }

    /** Copies the asset [assetName] into the folder [dstDir], under the asset's name. */
    @JvmStatic
    @Throws(IOException::class)
    fun copyAsset(context: Context, assetName: String, dstDir: String) {
        context.assets.open(assetName).use { input ->
            val dst = File(dstDir, assetName)
            dst.parentFile?.mkdirs()
            FileOutputStream(dst).use { input.copyTo(it) }
        }
    }

    /** Unzips the zip file [zipPath] into the folder [dstDir]; returns the number of files written. */
    @JvmStatic
    fun unzip(zipPath: String, dstDir: String): Int {
        return try {
            File(zipPath).inputStream().use { unzip(it, dstDir) }
        } catch (e: IOException) {
            0
        }
    }

    /** Unzips the zip asset [assetName] into the folder [dstDir]; returns the number of files written. */
    @JvmStatic
    fun unzipAsset(context: Context, assetName: String, dstDir: String): Int {
        return try {
            context.assets.open(assetName).use { unzip(it, dstDir) }
        } catch (e: IOException) {
            0
        }
    }

    @JvmStatic
    fun extractAsset(context: Context, assetName: String, dstDir: String): Int = unzipAsset(context, assetName, dstDir)

    private fun unzip(input: InputStream, dstDir: String): Int {
        val root = File(dstDir).canonicalFile
        var count = 0
        ZipInputStream(input).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                val out = File(root, entry.name).canonicalFile
                // Entries that would land outside dstDir are skipped.
                if (!out.path.startsWith(root.path + File.separator)) continue
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    FileOutputStream(out).use { zip.copyTo(it) }
                    count++
                }
            }
        }
        return count
    }
}
