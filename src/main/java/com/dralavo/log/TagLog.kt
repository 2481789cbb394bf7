/*
 * Each method logs through GourdLog under the tag given at construction, with a fixed priority per
 * method.
 */
package com.dralavo.log

import android.util.Log

/**
 * A logger bound to one tag, from [GourdLog.tag] or [KLog.tag]. Messages with args are formatted
 * like String.format.
 */
class TagLog(private val tag: String) {

    fun info(format: String, vararg args: Any?) = GourdLog.printf(Log.INFO, tag, format, args)

    fun warn(msg: String) = GourdLog.println(Log.WARN, tag, msg)

    fun error(tr: Throwable?, format: String, vararg args: Any?) {
        // tr is the cause; a Throwable found in args is left out of the formatting and dropped.
        val (msg, _) = GourdLog.format(format, args)
        GourdLog.println(Log.ERROR, tag, msg, tr)
    }

    fun error(msg: String, tr: Throwable?) = GourdLog.println(Log.ERROR, tag, msg, tr)

    fun e(msg: String, tr: Throwable?) = GourdLog.println(Log.ERROR, tag, msg, tr)

    fun logInfo(msg: String) = GourdLog.println(Log.INFO, tag, msg)

    fun logError(tr: Throwable?, msg: String) = GourdLog.println(Log.ERROR, tag, msg, tr)

    /**
     * The message is tr's message, or empty when tr or its message is null.
     */
    fun logException(tr: Throwable?) = GourdLog.println(Log.ERROR, tag, tr?.message ?: "", tr)
}
