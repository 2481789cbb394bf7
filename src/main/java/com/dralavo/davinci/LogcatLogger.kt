/*
 * Default DavinciLog: messages go to Logcat at the given priority, and exceptions print their
 * stack trace.
 */
package com.dralavo.davinci

import android.util.Log

class LogcatLogger : DavinciLog{

    override fun recordException(throwable: Throwable) {
        throwable.printStackTrace()
    }

    override fun log(priority: Int, tag: String, msg: String) {

        Log.println(priority, tag, msg)
    }
}
