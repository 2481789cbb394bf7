/*
 * A (Throwable) -> Unit handler that only prints the stack trace of what it receives.
 */
package com.yy.bi.videoeditor.record

private object FakeProgressErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
