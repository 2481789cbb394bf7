/*
 * Measures and deletes a fixed set of app cache directories off the main thread, then reports
 * back. Each public call hands its work to ThreadUtils.runInBackground and walks cacheDirs there.
 * It then posts the callback through ThreadUtils.runOnMainThread, so callers may touch views
 * inside the callback. The sizing and clearing paths share only the static cacheDirs array and
 * keep no state between calls.
 */
package com.ai.fly.settings

import com.dralavo.commonutil.thread.ThreadUtils
import com.dralavo.commonutil.util.AppCacheFileUtil

import com.ai.fly.settings.utils.CacheFileUtils

import java.io.File

/**
 * @description:清除缓存帮助类
 */
class CacheCleanHelper {

    private fun notifyCleanFinished(callback: (() -> Unit)?) {
        callback?.invoke()
    }

    /**
     * Runs on the background thread. Directories that do not exist are skipped, and the callback
     * is posted only after the whole loop has finished.
     */
    private fun clearCacheFiles(callback: (() -> Unit)?) {
        cacheDirs.forEach {
            if (it != null && it.exists()) {
                CacheFileUtils.delete(it)
            }
        }
        ThreadUtils.runOnMainThread {
            notifyCleanFinished(callback)
        }
    }

    /**
     * Returns at once. A null callback still clears the directories but reports nothing.
     */
    fun clearCache(callback: (() -> Unit)?) {
        ThreadUtils.runInBackground {
            clearCacheFiles(callback)
        }
    }

    private fun notifySizeResult(callback: ((String, Long) -> Unit)?, sizeStr: String, sizeLong: Long) {
        callback?.invoke(sizeStr, sizeLong)
    }

    private fun calculateCacheSize(callback: ((String, Long) -> Unit)?) {
        var cacheSize: Long = 0
        // distinct() makes a directory listed more than once in cacheDirs, such as clipface, count
        // only once, so the total is not inflated.
        cacheDirs.distinct().forEach {
            if (it != null && it.exists()) {
                cacheSize += CacheFileUtils.getSize(it.absolutePath)
            }
        }
        // Both the formatted string and the raw total are handed back, so callers can test the
        // number without parsing text.
        val sizeStr = CacheFileUtils.formatSize(cacheSize)
        ThreadUtils.runOnMainThread {
            notifySizeResult(callback, sizeStr, cacheSize)
        }
    }

    fun calculateCache(callback: ((String, Long) -> Unit)?) {
        ThreadUtils.runInBackground {
            calculateCacheSize(callback)
        }
    }

    companion object {
        /**
         * Resolved once, when the companion is first loaded. The same list is used for sizing and
         * for clearing, so a directory added here is both counted and deleted.
         */
        val cacheDirs: Array<File> = arrayOf(
            AppCacheFileUtil.getCacheDir("temp"), AppCacheFileUtil.getCacheDir("data"),
            AppCacheFileUtil.getCacheDir("fresco"), AppCacheFileUtil.getCacheDir("result_image"),
            AppCacheFileUtil.getCacheDir("upgrade"), AppCacheFileUtil.getCacheDir("images"),
            AppCacheFileUtil.getCacheDir("clipface"), AppCacheFileUtil.getCacheDir(".lyric"),
            AppCacheFileUtil.getCacheDir("clipface"), AppCacheFileUtil.getCacheDir("sdkmaterial"),
            AppCacheFileUtil.getCacheDir(".localVideo"), AppCacheFileUtil.getCacheDir("localVideoEdit"),
            AppCacheFileUtil.getCacheDir(".localVideoLibFont"), AppCacheFileUtil.getCacheDir("localVideoLibFont_Secondary"),
            AppCacheFileUtil.getCacheDir(".waterEffect"),
            AppCacheFileUtil.getCacheDir("localAlbumEdit"),
            AppCacheFileUtil.getCacheDir("wallpaper_flow_music"),
            AppCacheFileUtil.getCacheDir(".materialComponent"), AppCacheFileUtil.getCacheDir(".segmentCache")
        )
    }
}
