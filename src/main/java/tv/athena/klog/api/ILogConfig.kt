package tv.athena.klog.api

/**
 * Settings of the log service; each setter returns the config, and [apply] makes them take effect.
 */
interface ILogConfig {
    /** Upper bound in bytes of all log files kept. */
    fun logCacheMaxSize(size: Long): ILogConfig

    /** Upper bound in bytes of one log file. */
    fun singleLogMaxSize(size: Int): ILogConfig

    fun logLevel(level: Int): ILogConfig

    /** Name that tells this process's log lines apart. */
    fun processTag(tag: String): ILogConfig

    fun apply()
}
