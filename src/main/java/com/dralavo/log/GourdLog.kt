/*
 * Routes every log call to one optional callback. The many aliases differ only in the Android
 * priority they pass and in whether a Throwable's message stands in for the text.
 */
package com.dralavo.log

import android.util.Log
import java.util.Locale

/**
 * The app's log entry point. Every line goes to the [LogCallback] set with [setLogger]; nothing is
 * written while none is set.
 */
object GourdLog {

    /**
     * Volatile, so a logger set on one thread is seen by the threads that log.
     */
    @Volatile
    private var logger: LogCallback? = null

    @JvmStatic
    fun setLogger(logger: LogCallback?) {
        this.logger = logger
    }

    internal fun println(level: Int, tag: String?, msg: String, tr: Throwable? = null) {
        // With no logger set, the line is dropped.
        logger?.log(level, tag, msg, tr)
    }

    /**
     * Formats [format] with [args] (Locale.US). A Throwable among the args is not a format
     * argument: it is returned as the cause.
     */
    internal fun format(format: String?, args: Array<out Any?>): Pair<String, Throwable?> {
        // Only the first Throwable becomes the cause; the filter removes every reference to that
        // same object from the args.
        val tr = args.firstOrNull { it is Throwable } as Throwable?
        val fmtArgs = if (tr == null) args else args.filter { it !== tr }.toTypedArray()
        // A null format logs the text null, and with no args the format is used as is, so a
        // literal % needs no escaping. For example, ("saved %d", [3, ex]) gives "saved 3" with ex
        // as cause. Args that do not match the format make String.format throw.
        val msg = if (format == null) "null" else if (fmtArgs.isEmpty()) format else String.format(Locale.US, format, *fmtArgs)
        return msg to tr
    }

    internal fun printf(level: Int, tag: String?, format: String?, args: Array<out Any?>) {
        val (msg, tr) = format(format, args)
        println(level, tag, msg, tr)
    }

    @JvmStatic
    fun tag(tag: String): TagLog = TagLog(tag)

    @JvmStatic
    fun d(msg: String) = println(Log.DEBUG, null, msg)

    @JvmStatic
    fun d(tag: String, msg: String) = println(Log.DEBUG, tag, msg)

    @JvmStatic
    fun debug(msg: String) = println(Log.DEBUG, null, msg)

    /**
     * A null tr logs an empty message with no cause; the same holds for each Throwable-only method
     * below.
     */
    @JvmStatic
    fun debug(tr: Throwable?) = println(Log.DEBUG, null, tr?.message ?: "", tr)

    @JvmStatic
    fun i(msg: String) = println(Log.INFO, null, msg)

    @JvmStatic
    fun info(msg: String) = println(Log.INFO, null, msg)

    @JvmStatic
    fun info(tag: String, msg: String) = println(Log.INFO, tag, msg)

    @JvmStatic
    fun log(msg: String) = println(Log.DEBUG, null, msg)

    @JvmStatic
    fun log(tag: String, msg: String) = println(Log.DEBUG, tag, msg)

    @JvmStatic
    fun error(msg: String) = println(Log.ERROR, null, msg)

    @JvmStatic
    fun error(tr: Throwable?) = println(Log.ERROR, null, tr?.message ?: "", tr)

    @JvmStatic
    fun error(tag: String, msg: String) = println(Log.ERROR, tag, msg)

    @JvmStatic
    fun error(tag: String, tr: Throwable?, msg: String) = println(Log.ERROR, tag, msg, tr)

    @JvmStatic
    fun logError(tag: String, msg: String, tr: Throwable?) = println(Log.ERROR, tag, msg, tr)

    @JvmStatic
    fun logException(tag: String, tr: Throwable?) = println(Log.ERROR, tag, tr?.message ?: "", tr)

    @JvmStatic
    fun printError(tr: Throwable?) = println(Log.ERROR, null, tr?.message ?: "", tr)
}
