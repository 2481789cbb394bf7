package com.yy.mobile.util.log

import android.util.Log
import com.dralavo.log.GourdLog

/**
 * Tagged logging through the app's log sink ([GourdLog]). The message is formatted like
 * String.format with the args; a Throwable among the args is logged as the cause.
 */
object MLog {

    @JvmStatic
    fun debug(tag: String, format: String?, vararg args: Any?) = GourdLog.printf(Log.DEBUG, tag, format, args)

    @JvmStatic
    fun info(tag: String, format: String?, vararg args: Any?) = GourdLog.printf(Log.INFO, tag, format, args)

    @JvmStatic
    fun warn(tag: String, format: String?, vararg args: Any?) = GourdLog.printf(Log.WARN, tag, format, args)

    @JvmStatic
    fun error(tag: String, format: String?, vararg args: Any?) = GourdLog.printf(Log.ERROR, tag, format, args)
}
