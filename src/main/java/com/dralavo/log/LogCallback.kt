package com.dralavo.log

/**
 * Receives every line logged through [GourdLog]. [level] is an android.util.Log priority
 * (VERBOSE..ASSERT); [tag] is null when the caller gave none.
 */
fun interface LogCallback {
    fun log(level: Int, tag: String?, msg: String, tr: Throwable?)
}
