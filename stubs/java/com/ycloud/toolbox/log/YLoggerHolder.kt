// Stand-in for the log facade of the ycloud video SDK, which no registry serves. The app hands it
// its logger at start; the video SDK stand-ins have nothing of their own to log.
package com.ycloud.toolbox.log

/** What the SDK logs through. */
fun interface IYLogger {
    fun log(level: Int, tag: String, message: String)
}

object YLoggerHolder {
    @JvmStatic
    var logger: IYLogger? = null
        private set

    @JvmStatic
    fun registerLogger(logger: IYLogger) {
        this.logger = logger
    }
}
