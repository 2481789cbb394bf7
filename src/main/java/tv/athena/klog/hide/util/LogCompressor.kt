/*
 * Compresses one ".txt" log file into a ".zip" in the same directory. zipLogFile first writes the
 * archive to a ".tmp" file through compressFile, which walks the source with the recursive
 * addToZip. replaceFile then renames the temporary file to the final name, deleting an older
 * archive of that name first. Errors while adding entries are logged through LogFacade, and the
 * stream is still closed.
 */
package tv.athena.klog.hide.util

import app.log2.LogFacade
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * <p> 日志压缩工具类
 * <p>
 *
 */
object LogCompressor {

    /**
     * 压缩日志文件,只压缩
     *
     */
    fun zipLogFile(srcFile: File) {
        // The name must contain ".txt": otherwise indexOf returns -1 and substring throws.
        // Example: "app.txt" in directory d gives d/app.tmp, then d/app.zip.
        val fileName = srcFile.name
        val path = srcFile.parent

        // 临时压缩文件路径
        val destFile = path + File.separator +
                fileName.substring(0, fileName.indexOf(".txt")) + ".tmp"

        // 压缩之后重命名文件
        compressFile(null, srcFile, destFile)
        val tmpFile = File(destFile)
        val zipFileName = fileName.substring(0, fileName.indexOf(".txt")) + ".zip"
        val zipFile = File(path + File.separator + zipFileName)
        replaceFile(tmpFile, zipFile)
    }

    /**
     * 将文件夹目录及文件压缩到ZIP输出流
     */
    private fun addToZip(file: File, outputStream: ZipOutputStream, base: String) {
        if (file.isFile) {
            // Each file becomes one entry whose name starts with the source's own name, followed
            // by its relative path.
            outputStream.putNextEntry(ZipEntry(base))
            val inputStream = BufferedInputStream(FileInputStream(file))
            val fileData = ByteArray(1024)

            while (true) {
                val readLength = inputStream.read(fileData, 0, 1024)
                if (readLength == -1) {
                    break
                }
                outputStream.write(fileData, 0, readLength)
            }
            inputStream.close()
            outputStream.closeEntry()
        } else {
            val files = file.listFiles()
            if (files == null || files.isEmpty()) {
                // An empty or unlistable directory is kept as an entry whose name ends in the
                // separator.
                outputStream.putNextEntry(ZipEntry(base + File.separator))
                outputStream.closeEntry()
            } else {
                // 如果是目录则递归压缩目录内的文件
                files.forEach { child ->
                    addToZip(child, outputStream, base + File.separator + child.name)
                }
            }
        }
    }

    private fun compressFile(zipOutputStream: ZipOutputStream?, srcFile: File, destPath: String) {
        val zipFileStream = File(destPath)
        // A passed stream is used as it is; otherwise a new one writes to destPath. Either way the
        // finally block flushes and closes it.
        val outputStream =
                zipOutputStream ?: ZipOutputStream(FileOutputStream(zipFileStream))
        try {
            val baseDirName = srcFile.name
            addToZip(srcFile, outputStream, baseDirName)
        } catch (e: Exception) {
            LogFacade.errorWithCause("LogCompress", "compressFile", e)
        } finally {
            outputStream.flush()
            outputStream.close()
        }
    }

    /**
     * 替换文件
     *
     * @param tmpFile 临时文件
     * @param zipFile 压缩文件
     */
    private fun replaceFile(tmpFile: File, zipFile: File) {
        if (tmpFile.exists()) {
            if (zipFile.exists()) {
                zipFile.delete() // 重名
            }
            tmpFile.renameTo(zipFile)
        }
    }

}
