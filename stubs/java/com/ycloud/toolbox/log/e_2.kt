// Stand-in for the ycloud video SDK's log calls (com.ycloud.toolbox.log, an obfuscated name with no
// readable twin), which no registry serves: they go to the logger the app gave the SDK (see e).
package com.ycloud.toolbox.log

object e_2 {
    private const val VERBOSE = 2

    /** Logs at verbose level. */
    @JvmStatic
    fun v(tag: String, message: String) {
        e.logger?.log(VERBOSE, tag, message)
    }
}
