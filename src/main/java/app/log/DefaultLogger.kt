package app.log

import android.util.Log
import com.dralavo.log.LogCallback

/**
 * Writes to logcat; a null tag becomes "vfly", and a cause is appended as its stack trace.
 */
class DefaultLogger : LogCallback {
    override fun log(level: Int, tag: String?, msg: String, tr: Throwable?) {
        val text = if (tr == null) msg else msg + '\n' + Log.getStackTraceString(tr)
        Log.println(level, tag ?: "vfly", text)
    }
}
