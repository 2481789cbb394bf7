package app.log

import android.util.Log
import app.log2.LogFacade
import com.ycloud.toolbox.log.IYLogger

/**
 * Sends the video SDK's log lines to the app's log, at their level.
 */
class YCloudLogBridge : IYLogger {
    override fun log(level: Int, tag: String, message: String) {
        when (level) {
            Log.VERBOSE -> LogFacade.verbose(tag, message)
            Log.DEBUG -> LogFacade.debug(tag, message)
            Log.INFO -> LogFacade.info(tag, message)
            Log.WARN -> LogFacade.warn(tag, message)
            else -> LogFacade.error(tag, message)
        }
    }
}
