/*
 * Declares the two tagged logging calls that LogProxy forwards to its delegate.
 */
package app.log3

interface LogSink {

    fun info(tag: String, message: String)

    fun debug(tag: String, message: String)
}
