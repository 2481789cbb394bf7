// Stand-in for the ycloud video SDK's log calls, which no registry serves: they go to the logger the
// app gave the SDK (see YLoggerHolder).
package com.ycloud.toolbox.log

object YLog {
    private const val VERBOSE = 2

    /** Logs at verbose level. */
    @JvmStatic
    fun v(tag: String, message: String) {
        YLoggerHolder.logger?.log(VERBOSE, tag, message)
    }
}
