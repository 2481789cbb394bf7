package com.bi.basesdk.util

import android.graphics.Bitmap
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream

object FileUtils {

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: IOException) {
        }
    }

    /** Copies the file [srcPath] to [dstPath], creating its folder; false on failure. */
    @JvmStatic
    fun copyFile(srcPath: String, dstPath: String): Boolean {
        return try {
            val dst = File(dstPath)
            dst.parentFile?.mkdirs()
            File(srcPath).inputStream().use { input -> FileOutputStream(dst).use { input.copyTo(it) } }
            true
        } catch (e: IOException) {
            false
        }
    }

    /** The UTF-8 text of the file at [path], or null when it cannot be read. */
    @JvmStatic
    fun readFile(path: String): String? {
        return try {
            File(path).readText(Charsets.UTF_8)
        } catch (e: IOException) {
            null
        }
    }

    /** Writes [content] as UTF-8 to the file at [path], replacing it; false on failure. */
    @JvmStatic
    fun writeFile(content: String, path: String): Boolean = writeFile(File(path), content.toByteArray(Charsets.UTF_8), false, true)

    /**
     * Writes [data] to [file], after its old content when [append]; with [mkdirs] the file's
     * folder is created first. False on failure.
     */
    @JvmStatic
    fun writeFile(file: File, data: ByteArray, append: Boolean, mkdirs: Boolean): Boolean {
        return try {
            if (mkdirs) file.parentFile?.mkdirs()
            FileOutputStream(file, append).use { it.write(data) }
            true
        } catch (e: IOException) {
            false
        }
    }

    /** Compresses [bitmap] into the file [path] ([quality] 0..100); false on failure. */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap, path: String, format: Bitmap.CompressFormat, quality: Int): Boolean {
        return try {
            val file = File(path)
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { bitmap.compress(format, quality, it) }
        } catch (e: IOException) {
            false
        }
    }

    /** Unzips [zipPath] into the folder [dstDir]; returns the number of files written, 0 on failure. */
    @JvmStatic
    fun unzipFiles(zipPath: String, dstDir: String): Int {
        var count = 0
        try {
            val root = File(dstDir).canonicalFile
            ZipInputStream(File(zipPath).inputStream()).use { zip ->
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
        } catch (e: IOException) {
            return 0
        }
        return count
    }
}
