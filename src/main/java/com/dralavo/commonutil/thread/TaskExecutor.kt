package com.dralavo.commonutil.thread

/**
 * Runs work on the [ThreadUtils] pool or on the main thread.
 */
object TaskExecutor {

    @JvmStatic
    fun execute(task: Runnable) = ThreadUtils.execute(task)

    @JvmStatic
    fun runOnUiThread(task: Runnable) = ThreadUtils.runOnUiThread(task)
}
