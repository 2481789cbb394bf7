package com.yy.mobile.config

import android.annotation.SuppressLint
import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * App-wide settings of the yy modules. The Application sets [appContext] (and [isDebuggable])
 * before any of them is used.
 */
@SuppressLint("StaticFieldLeak")
class BasicConfig private constructor() {

    lateinit var appContext: Context

    var isDebuggable: Boolean = false

    companion object {
        private val instance = BasicConfig()

        @JvmStatic
        fun getInstance(): BasicConfig = instance

        private fun timestamp(): String = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date())

        /** A new file name for a saved video, e.g. "VID_20240101_120000_123.mp4". */
        @JvmStatic
        fun getVideoFilenName(): String = "VID_${timestamp()}.mp4"

        /** A new file name for a video cover image, e.g. "IMG_20240101_120000_123.jpg". */
        @JvmStatic
        fun getVideoCoverFilenName(): String = "IMG_${timestamp()}.jpg"

        /**
         * The folder for edited avatars in the app's external files, ending with a separator; null
         * when external storage is unavailable or the folder cannot be created.
         */
        @JvmStatic
        fun getAvatarSavePath(): String? {
            val root = instance.appContext.getExternalFilesDir(null) ?: return null
            val dir = File(root, "avatar")
            if (!dir.exists() && !dir.mkdirs()) return null
            return dir.absolutePath + File.separator
        }
    }
}
