// Stand-in for the log helper of the SenseTime mobile SDK, which no registry serves; it writes to
// Android's log.
package com.sensetime.stmobile.utils

import android.util.Log

object LogUtils {
    @JvmStatic
    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
