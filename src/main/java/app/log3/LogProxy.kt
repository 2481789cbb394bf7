/*
 * Forwards info and debug calls to the sink given to setUploadLog; until one is set, every call is
 * silently dropped.
 */
package app.log3

object LogProxy : LogSink {
    private var delegate: LogSink? = null

    override fun info(tag: String, message: String) {
        delegate?.info(tag, message)
    }

    fun setUploadLog(uploadLog : LogSink) {
        delegate = uploadLog
    }

    override fun debug(tag: String, message: String) {
        delegate?.debug(tag, message)
    }
}
