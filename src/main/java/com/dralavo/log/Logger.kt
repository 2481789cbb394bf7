/*
 * Each method forwards to GourdLog with a fixed priority, except log(tag, level, msg), which
 * passes its level through.
 */
package com.dralavo.log

import android.util.Log

/**
 * Tagged logging through [GourdLog]. Methods that take args format the message like
 * String.format; a Throwable among the args is logged as the cause.
 */
object Logger {

    @JvmStatic
    fun d(tag: String, msg: Any?) {
        // A Throwable gives its message, or empty text, and is passed as the cause; anything else
        // is logged by toString, so null logs as null.
        if (msg is Throwable) GourdLog.println(Log.DEBUG, tag, msg.message ?: "", msg)
        else GourdLog.println(Log.DEBUG, tag, msg.toString())
    }

    @JvmStatic
    fun i(tag: String, msg: String) = GourdLog.println(Log.INFO, tag, msg)

    @JvmStatic
    fun e(tag: String, msg: String, tr: Throwable?) = GourdLog.println(Log.ERROR, tag, msg, tr)

    @JvmStatic
    fun debug(tag: String, msg: String) = GourdLog.println(Log.DEBUG, tag, msg)

    @JvmStatic
    fun info(tag: String, format: String, vararg args: Any?) = GourdLog.printf(Log.INFO, tag, format, args)

    @JvmStatic
    fun log(tag: String, format: String, vararg args: Any?) = GourdLog.printf(Log.DEBUG, tag, format, args)

    /**
     * level is an android.util.Log priority and is passed on unchecked.
     */
    @JvmStatic
    fun log(tag: String, level: Int, msg: String) = GourdLog.println(level, tag, msg)

    @JvmStatic
    fun warn(tag: String, msg: String) = GourdLog.println(Log.WARN, tag, msg)

    @JvmStatic
    fun error(tag: String, msg: String) = GourdLog.println(Log.ERROR, tag, msg)

    @JvmStatic
    fun error(tag: String, msg: String, tr: Throwable?) = GourdLog.println(Log.ERROR, tag, msg, tr)

    @JvmStatic
    fun error(tag: String, tr: Throwable?, msg: String) = GourdLog.println(Log.ERROR, tag, msg, tr)

    @JvmStatic
    fun error(tag: String, tr: Throwable?) = GourdLog.println(Log.ERROR, tag, tr?.message ?: "", tr)

    @JvmStatic
    fun errorWithCause(tag: String, tr: Throwable?, format: String, vararg args: Any?) {
        // tr is the cause; a Throwable found in args is left out of the formatting and dropped.
        val (msg, _) = GourdLog.format(format, args)
        GourdLog.println(Log.ERROR, tag, msg, tr)
    }
}
