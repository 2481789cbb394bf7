package com.dralavo.davinci.util

import android.util.Log
import com.dralavo.davinci.editor.DavinciComponents

/** The editor's own log lines, written to the option's logger (Logcat when there is no option). */
class DavinciLog private constructor() {

    fun logDebug(tag: String, msg: String) = log(Log.DEBUG, tag, msg)

    fun logError(tag: String, msg: String) = log(Log.ERROR, tag, msg)

    private fun log(priority: Int, tag: String, msg: String) {
        DavinciComponents.provideDavinciLog()?.log(priority, tag, msg) ?: Log.println(priority, tag, msg)
    }

    companion object {
        @JvmStatic
        val instance = DavinciLog()

        @JvmStatic
        fun e(tag: String, msg: String) = instance.logError(tag, msg)
    }
}
