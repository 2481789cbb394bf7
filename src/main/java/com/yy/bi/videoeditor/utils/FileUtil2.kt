package com.yy.bi.videoeditor.utils

import android.content.Context
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import com.dralavo.commonutil.util.FileUtils as CommonFileUtils
import tv.athena.util.common.FileUtils as AthenaFileUtils

/**
 * The editor's file helpers over the app's FileUtils.
 */
object FileUtil2 {

    /**
     * Copies src over dst, creating dst's folder. Throws when src cannot be read (FileNotFoundException)
     * or dst cannot be written.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun copyFile(src: File, dst: File): Boolean {
        CommonFileUtils.copyFile(src, dst)
        return true
    }

    @JvmStatic
    @Throws(IOException::class)
    fun copyFile(srcPath: String, dstPath: String): Boolean = copyFile(File(srcPath), File(dstPath))

    @JvmStatic
    @Throws(IOException::class)
    fun copyFileByPath(srcPath: String, dstPath: String): Boolean = copyFile(srcPath, dstPath)

    @JvmStatic
    @Throws(IOException::class)
    fun copyStream(input: InputStream, output: OutputStream) {
        input.copyTo(output)
        output.flush()
    }

    @JvmStatic
    fun isFileExists(file: File?): Boolean = file != null && file.exists()

    /**
     * The size in bytes, 0 when the file does not exist.
     */
    @JvmStatic
    fun getFileSize(path: String?): Long {
        if (!AthenaFileUtils.isFileExists(path)) return 0
        return File(path!!).length()
    }

    @JvmStatic
    fun deleteFile(file: File?): Boolean = file == null || CommonFileUtils.deleteFile(file)

    @JvmStatic
    fun mkdirs(dir: File?): Boolean = dir != null && (dir.isDirectory || dir.mkdirs())

    @JvmStatic
    fun createParentDir(path: String) {
        File(path).parentFile?.mkdirs()
    }

    /**
     * Makes file ready to be written: its folder exists and no old file is in the way.
     */
    @JvmStatic
    fun prepareFile(file: File) = CommonFileUtils.prepareFile(file)

    @JvmStatic
    fun unzipAsset(context: Context, assetName: String, dstDir: String): Int =
        CommonFileUtils.unzipAsset(context, assetName, dstDir)

    /**
     * The file's text; throws when it cannot be read.
     */
    @JvmStatic
    fun readText(path: String): String = File(path).readText()

    /**
     * The file's text, or null when it cannot be read.
     */
    @JvmStatic
    fun readFile(path: String): String? = try {
        File(path).readText()
    } catch (e: IOException) {
        null
    }

    @JvmStatic
    fun readAsString(path: String): String? = readFile(path)

    /**
     * Writes text over the file, creating its folder; throws when it cannot be written.
     */
    @JvmStatic
    fun writeFile(path: String, text: String) {
        createParentDir(path)
        File(path).writeText(text)
    }

    @JvmStatic
    fun writeString(path: String, text: String) = writeFile(path, text)

    /**
     * Like writeFile, but false instead of an exception when the file cannot be written.
     */
    @JvmStatic
    fun writeToFile(path: String, text: String): Boolean = try {
        writeFile(path, text)
        true
    } catch (e: IOException) {
        false
    }
}
