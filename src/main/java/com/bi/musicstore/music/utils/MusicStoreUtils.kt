/*
 * Collects small helpers for the music store: duration text, file locations under one root
 * directory, keyword highlighting and a click-rate check. Paths resolve in layers: getDownloadDir
 * and getCropOutputPath build on getRootDir, which builds on musicStoreDir. isFastClick keeps its
 * last call time in the object, so every caller shares one timer.
 */
package com.bi.musicstore.music.utils

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan

import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices

import java.io.File
import java.io.IOException
import java.util.regex.Pattern

import tv.athena.util.RuntimeInfo
import com.yy.mobile.util.FP

/**
 * 工具类
 */
object MusicStoreUtils {
    /**
     * Updated on every isFastClick call, whatever the result. It starts at 0, so the first call
     * sees a huge delta and returns false.
     */
    private var lastFastClickTime: Long = 0

    private val appContext: Context = RuntimeInfo.appContext

    /**
     * 格式化文本时长
     */
    @JvmStatic
    fun formatTimeText(timeS: Long): String {
        var seconds = 0L
        val minutes = timeS / 60L
        if (minutes > 0) {
            // 60 * minutes never exceeds timeS, so this leaves the remaining seconds: 125 gives 2
            // minutes, and 125 % 120 = 5.
            seconds = timeS % (60 * minutes)
        } else {
            seconds = timeS
        }

        return appContext.getString(R.string.music_store_duration, minutes, seconds)
    }


    /**
     * 获得下载文件路径
     * @param dirName 子目录名，为空时使用 download
     *
     * @param fileName 完整文件名
     */
    @JvmStatic
    @Throws(IOException::class)
    fun getDownloadDir(dirName: String, fileName: String): String {
        val dirsPath = if (FP.empty(dirName)) ("download") else dirName
        val file = File(getRootDir(dirsPath) + File.separator + fileName)
        // Creates an empty file if none exists. getRootDir has already made the parent
        // directories, and a failure here throws IOException to the caller.
        if (!file.exists()) {
            file.createNewFile()
        }
        return file.absolutePath
    }

    /**
     * 音乐库文件根目录
     */
    @JvmStatic
    val musicStoreDir: String
        get() {
            // Prefers the cache directory from the launch option. If that is null or reading it
            // throws, this falls back to the app-private musicstore directory, which getDir
            // creates.
            var dir: File? = try {
                MSServices.launchOption?.cacheDir
            } catch (ex: Exception) {
                null
            }
            if (dir == null) {
                dir = appContext.getDir("musicstore", Context.MODE_PRIVATE)
            }
            return dir!!.absolutePath
        }

    /**
     * 获取子文件根目录
     */
    private fun getRootDir(dirName: String): String {
        var path = musicStoreDir
        if (!FP.empty(dirName)) {
            path += File.separator + dirName
        }
        val childDir = File(path)
        if (!childDir.exists()) {
            childDir.mkdirs()
        }
        return path
    }

    fun getCropOutputPath(): String {
        try {
            // Resolves to musicStoreDir/musicstore/template_clip.wav. On IOException, the same
            // file name under the app cache directory is returned instead.
            return MusicStoreUtils.getDownloadDir("musicstore", "template_clip.wav")
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return File(RuntimeInfo.appContext.cacheDir,
                "template_clip.wav").absolutePath
    }

    @JvmOverloads
    fun getHighlightText(text: String?, keyword: String?, color: Int
                         = Color.parseColor("#FFFFBC00")): SpannableString? {
        var text = text
        if (TextUtils.isEmpty(text)) {
            text = ""
        }
        val spannable = SpannableString(text)
        try {
            // keyword is a case-insensitive regular expression. A null keyword or a bad pattern is
            // caught, and the text comes back without highlights.
            val p = Pattern.compile(keyword!!, Pattern.CASE_INSENSITIVE)
            val m = p.matcher(spannable)
            while (m.find()) {
                val start = m.start()
                val end = m.end()
                spannable.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return spannable
    }

    /**
     * 检验是否快速操作
     */
    fun isFastClick(): Boolean {
        return isFastClick(500)
    }

    /**
     * 检验是否快速操作
     *
     * @param minClickElapsedTime 指定时间间隔
     */
    fun isFastClick(minClickElapsedTime: Long): Boolean {
        val curTime = System.currentTimeMillis()
        val delta = curTime - lastFastClickTime
        lastFastClickTime = curTime
        // Fast means 1 ms up to minClickElapsedTime minus 1 ms since the previous call. Calls at 0
        // and 300 ms with a 500 ms limit give true, and equal timestamps give false.
        return 1 <= delta && minClickElapsedTime > delta
    }

}
