package tv.athena.klog.api

/**
 * Log backend behind app.log2.LogFacade. The short member names are the ones LogFacade and
 * ThreadTagLog use: a info, b error (format, cause, args), c lazy trace, d debug, e fatal,
 * f warn, g lazy verbose, h flag, i info (with cause, or format), v verbose, w warn (format).
 */
interface ILog {
    fun a(tag: String, message: String)

    fun b(tag: String, format: String, throwable: Throwable? = null, vararg args: Any?)

    fun c(tag: String, message: () -> Any, throwable: Throwable?)

    fun d(tag: String, message: String)

    fun d(tag: String, format: String, vararg args: Any?)

    fun e(tag: String, message: String)

    fun f(tag: String, message: String)

    fun g(tag: String, message: () -> Any)

    fun h(value: Boolean)

    fun i(tag: String, message: String, throwable: Throwable?)

    fun i(tag: String, format: String, vararg args: Any?)

    fun v(tag: String, format: String, vararg args: Any?)

    fun w(tag: String, format: String, vararg args: Any?)
}
