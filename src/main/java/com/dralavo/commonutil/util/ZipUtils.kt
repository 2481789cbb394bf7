package com.dralavo.commonutil.util

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object ZipUtils {

    /**
     * Writes [files] into the zip [zipFile], each entry named by the file's name; null or missing
     * files are skipped. Returns false when writing fails.
     */
    @JvmStatic
    fun zipFiles(files: List<File?>, zipFile: File): Boolean {
        return try {
            ZipOutputStream(FileOutputStream(zipFile)).use { zip ->
                for (file in files) {
                    if (file == null || !file.isFile) continue
                    zip.putNextEntry(ZipEntry(file.name))
                    FileInputStream(file).use { it.copyTo(zip) }
                    zip.closeEntry()
                }
            }
            true
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Writes the files under [dir] into the zip [zipFile], each entry named by its path inside
     * [dir] ("/" between folders). Returns false when writing fails.
     */
    @JvmStatic
    fun zipDir(dir: File, zipFile: File): Boolean {
        return try {
            ZipOutputStream(FileOutputStream(zipFile)).use { zip ->
                dir.walkTopDown().filter { it.isFile }.forEach { file ->
                    zip.putNextEntry(ZipEntry(file.relativeTo(dir).invariantSeparatorsPath))
                    FileInputStream(file).use { it.copyTo(zip) }
                    zip.closeEntry()
                }
            }
            true
        } catch (e: IOException) {
            false
        }
    }
}
