/*
 * Acts as its own config: the setters only change fields, and nothing reaches logging until apply
 * builds a new FileLog and hands it to LogFacade.
 */
package tv.athena.klog.hide

import app.log2.LogFacade
import tv.athena.klog.api.ILogConfig
import tv.athena.klog.api.ILogService
import tv.athena.klog.hide.util.LogFileComparator
import tv.athena.util.RuntimeInfo
import java.io.File

/**
 * The app's log files: applying the config makes a [FileLog] in the app's log folder the backend of
 * [LogFacade].
 */
class KLogService : ILogService, ILogConfig {
    /**
     * The defaults keep 100 MB in all, 4 MB per file and level 3, so debug and verbose lines are
     * dropped.
     */
    private var cacheMaxSize = 100L * 1024 * 1024
    private var singleMaxSize = 4 * 1024 * 1024
    private var level = 3
    private var tag = "main"
    private var log: FileLog? = null

    val logDir: File get() = File(RuntimeInfo.appContext.filesDir, "logs")

    override fun config(): ILogConfig = this

    override fun logCacheMaxSize(size: Long) = apply { cacheMaxSize = size }

    override fun singleLogMaxSize(size: Int) = apply { singleMaxSize = size }

    override fun logLevel(level: Int) = apply { this.level = level }

    override fun processTag(tag: String) = apply { if (tag.isNotEmpty()) this.tag = tag }

    override fun apply() {
        // The old FileLog is closed first, so its buffered lines are written before it is
        // replaced.
        log?.close()
        log = FileLog(logDir, tag, level, singleMaxSize.toLong(), cacheMaxSize).also { LogFacade.logger = it }
    }

    override fun flush() {
        log?.flush()
    }

    override fun getLogFileList(): Array<File>? = logDir.listFiles()?.sortedWith(LogFileComparator())?.toTypedArray()
}
