package com.dralavo.davinci

/**
 * Where the editor's log lines and caught exceptions go; the option names the class
 * ([DavinciOption.davinciLog]) and the editor makes one instance of it.
 */
interface DavinciLog {

    /** Records an exception the editor caught and carried on after. */
    fun recordException(throwable: Throwable)

    /** One log line at an android.util.Log priority. */
    fun log(priority: Int, tag: String, msg: String)
}
