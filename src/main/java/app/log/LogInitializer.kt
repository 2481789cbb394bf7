/*
 * Configures logging: initLogging sets cache, file-size and level limits on the Axis log service,
 * wraps LogFacade's logger so tags carry the thread, and routes GourdLog output into LogFacade by
 * Android log level; installLogger instead points GourdLog at a DefaultLogger.
 */
package app.log

import android.content.Context
import android.util.Log
import app.log2.LogFacade
import app.log2.LogLevels
import com.dralavo.log.GourdLog
import com.dralavo.log.LogCallback
import tv.athena.core.axis.Axis
import tv.athena.klog.api.ILogService
import tv.athena.util.RuntimeInfo

fun installLogger(context: Context) {
    GourdLog.setLogger(DefaultLogger())
}

fun initLogging(context: Context) {
    try {
        // Skipped when Axis has no ILogService or it returns no config.
        Axis.getService(ILogService::class.java)?.config()?.let { logConfig ->
            logConfig.logCacheMaxSize(100L * 1024 * 1024) // 100M
            logConfig.singleLogMaxSize(4 * 1024 * 1024) // 4M
            logConfig.logLevel(getLogLevel()) // Log level
            logConfig.processTag(RuntimeInfo.processName ?: "").apply()
            logConfig.apply()
        }

        val facade = LogFacade
        // Wraps only an existing logger; a null logger stays null.
        facade.logger?.let {
            facade.logger = ThreadTagLog(it)
        }

        GourdLog.setLogger(LogCallback { level, tag, msg, tr ->
            val logTag = tag ?: "vfly"
            // VERBOSE goes to debugDefault, and both ERROR and ASSERT go to fatal; any other level
            // value is not logged.
            when (level) {
                Log.VERBOSE -> {
                    LogFacade.debugDefault(logTag, msg)
                }

                Log.DEBUG -> {
                    LogFacade.debug(logTag, msg)
                }

                Log.INFO -> {
                    LogFacade.info(logTag, msg)
                }

                Log.WARN -> {
                    LogFacade.warn(logTag, msg)
                }

                Log.ERROR -> {
                    LogFacade.fatal(logTag, msg)
                }

                Log.ASSERT -> {
                    LogFacade.fatal(logTag, msg)
                }
            }
        })

        com.ycloud.toolbox.log.YLoggerHolder.registerLogger(YCloudLogBridge())
    } catch (e: Exception) {
        // An exception stops the remaining steps, so a failure early on leaves GourdLog and the
        // YCloud bridge unregistered.
        e.printStackTrace()
    }
}

fun getLogLevel(): Int {
    return LogLevels.levelThree
}
