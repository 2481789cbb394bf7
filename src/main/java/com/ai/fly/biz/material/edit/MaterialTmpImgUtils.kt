/*
 * Keeps a cache directory holding at most IMAGE_COUNT copied images. saveImages copies the newest
 * distinct paths into the directory and then deletes the oldest files beyond the limit.
 * listCachedImages returns the visible cached files. Both are @Synchronized on the file's class,
 * so a listing never runs in the middle of a save.
 */
package com.ai.fly.biz.material.edit

import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.FileUtils
import com.dralavo.log.GourdLog
import java.io.File
import java.io.IOException

const val IMAGE_COUNT = 3

const val IMAGE_DIR_NAME = ".materialEditImg"

@Synchronized
fun listCachedImages() = listImageFiles().let {
    if (it.isNotEmpty()) {
        it.toList()
    } else null
}

private fun listImageFiles(): Array<File> {
    return AppCacheFileUtil.getCacheDir(IMAGE_DIR_NAME).listFiles { pathname -> pathname.isVisibleFile() } //取不是隐藏
}

private fun File?.isVisibleFile() = this != null && !this.isHidden

private fun List<String>.distinctPaths(): List<String> {
    // LinkedHashSet drops duplicates while keeping each path's first position.
    val mapping = LinkedHashSet<String>(size)
    mapping.addAll(this)
    return mapping.toList()
}

@Synchronized
fun saveImages(filePaths: List<String>?) {
    if (filePaths.isNullOrEmpty()) {
        return
    }
    val dir = AppCacheFileUtil.getCacheDir(IMAGE_DIR_NAME)
    if (dir.exists().not() && dir.mkdir().not()) {
        return
    }
    val distinctPaths = filePaths.distinctPaths()
    // For example, the distinct paths a,b,c,d,e are trimmed to c,d,e.
    val saveList = if (distinctPaths.size > IMAGE_COUNT) {
        //裁剪保留最后三个,而且末尾即为最新的
        distinctPaths.subList(distinctPaths.size - IMAGE_COUNT, distinctPaths.size)
    } else distinctPaths

    try {
        for (path in saveList) {
            // The timestamp prefix keeps copies from earlier saves from being overwritten by a
            // later file with the same name.
            val fileName = "${System.currentTimeMillis()}_${File(path).name}"
            GourdLog.log("MaterialTmpImg, FileName:$fileName")
            FileUtils.copyFile(File(path), File(dir, fileName))
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }
    //清理最新三个以外的文件
    val listFiles = listImageFiles()
    if (listFiles.size > IMAGE_COUNT) {
        // Files are sorted oldest first. For example, with five files, indices 0 and 1 are
        // deleted, leaving the newest three.
        listFiles.sortWith { o1, o2 -> o1.lastModified().compareTo(o2.lastModified()) }
        for (i in 0 until (listFiles.size - IMAGE_COUNT)) {
            FileUtils.deleteFile(listFiles[i])
        }
    }
}
