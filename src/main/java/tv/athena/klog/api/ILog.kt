package tv.athena.klog.api

/**
 * Log backend behind app.log2.LogFacade, with the members LogFacade and ThreadTagLog use: d debug,
 * e fatal, i info (with cause, or format), v verbose, w warn (format).
 */
interface ILog {
    fun info(tag: String, message: String)

    fun error(tag: String, format: String, throwable: Throwable? = null, vararg args: Any?)

    fun traceLazy(tag: String, message: () -> Any, throwable: Throwable?)

    fun d(tag: String, message: String)

    fun d(tag: String, format: String, vararg args: Any?)

    fun e(tag: String, message: String)

    fun warn(tag: String, message: String)

    fun verboseLazy(tag: String, message: () -> Any)

    fun setLogcat(value: Boolean)

    fun i(tag: String, message: String, throwable: Throwable?)

    fun i(tag: String, format: String, vararg args: Any?)

    fun v(tag: String, format: String, vararg args: Any?)

    fun w(tag: String, format: String, vararg args: Any?)
}
