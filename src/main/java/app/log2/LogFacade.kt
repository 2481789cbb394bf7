/*
 * Gives static, Java-callable entry points that forward a tag and message to the ILog held in
 * logger, choosing the backend method for each level. Format variants pass the format and
 * arguments through without joining them, and lazy variants pass a lambda, so with no backend set
 * the message is never built.
 */
package app.log2

import tv.athena.klog.api.ILog

object LogFacade {

    // Calls are dropped while no backend is set.
    var logger: ILog? = null

    @JvmStatic
    fun debug(tag: String, message: String) {
        logger?.d(tag, message)
    }

    @JvmStatic
    fun debugFormat(tag: String, format: String, vararg args: Any?) {
        logger?.d(tag, format, *args)
    }

    /**
     * Despite the name, this goes to the backend's error method, not d.
     */
    @JvmStatic
    fun debugDefault(tag: String, message: String) {
        // The throwable is left to its default value.
        logger?.error(tag, message)
    }

    @JvmStatic
    fun errorWithCause(tag: String, format: String, e: Throwable?, vararg args: Any?) {
        logger?.error(tag, format, e, *args)
    }

    /**
     * A null throwable fills the cause slot, so the args follow the format as in errorWithCause.
     */
    @JvmStatic
    fun errorFormat(tag: String, format: String, vararg args: Any?) {
        logger?.error(tag, format, null, *args)
    }

    /**
     * The lambda goes to the backend unevaluated, and cause defaults to null.
     */
    @JvmStatic
    fun traceLazy(tag: String, message: () -> Any, cause: Throwable? = null) {
        logger?.traceLazy(tag, message, cause)
    }

    @JvmStatic
    fun info(tag: String, message: String) {
        logger?.info(tag, message)
    }

    @JvmStatic
    fun infoFormat(tag: String, format: String, vararg args: Any?) {
        logger?.i(tag, format, *args)
    }

    @JvmStatic
    fun warn(tag: String, message: String) {
        logger?.warn(tag, message)
    }

    @JvmStatic
    fun verboseFormat(tag: String, format: String, vararg args: Any?) {
        logger?.v(tag, format, *args)
    }

    @JvmStatic
    fun verboseLazy(tag: String, message: () -> Any) {
        logger?.verboseLazy(tag, message)
    }

    /**
     * Named fatal but routed to the backend's e method; fatalTag delegates here.
     */
    @JvmStatic
    fun fatal(tag: String, message: String) {
        logger?.e(tag, message)
    }

    @JvmStatic
    fun warnFormat(tag: String, format: String, vararg args: Any?) {
        logger?.w(tag, format, *args)
    }

    // Short names that callers use for the calls above.

    @JvmStatic
    fun d(tag: String, message: String) = debug(tag, message)

    @JvmStatic
    fun i(tag: String, message: String) = info(tag, message)

    /**
     * log is an alias for info, not a separate level.
     */
    @JvmStatic
    fun log(tag: String, message: String) = info(tag, message)

    @JvmStatic
    fun verbose(tag: String, message: String) {
        logger?.v(tag, message)
    }

    @JvmStatic
    fun error(tag: String, message: String, e: Throwable? = null) {
        logger?.error(tag, message, e)
    }

    /**
     * Same call as error, but the cause must be given, possibly as null.
     */
    @JvmStatic
    fun errorTagWithCause(tag: String, message: String, e: Throwable?) {
        logger?.error(tag, message, e)
    }

    @JvmStatic
    fun fatalTag(tag: String, message: String) = fatal(tag, message)
}
