package tv.athena.klog.api

import java.io.File

/**
 * The file log service, reached through Axis.
 */
interface ILogService {
    fun config(): ILogConfig

    /** Writes buffered lines to the log files. */
    fun flush()

    fun getLogFileList(): Array<File>?
}
