package com.dralavo.log

import android.util.Log

/**
 * Writes one untagged line through [GourdLog].
 */
object LogWriter {

    @JvmStatic
    fun write(msg: String) = GourdLog.println(Log.INFO, null, msg)
}
