/*
 * Forwards to GourdLog: tag returns a TagLog, and logError writes an untagged ERROR line.
 */
package com.dralavo.log

import android.util.Log

/**
 * Same sink as [GourdLog].
 */
object KLog {

    @JvmStatic
    fun tag(tag: String): TagLog = GourdLog.tag(tag)

    @JvmStatic
    fun logError(msg: String) = GourdLog.println(Log.ERROR, null, msg)
}
