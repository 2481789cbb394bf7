package com.yy.mobile.util.taskexecutor

import android.os.Looper
import com.dralavo.commonutil.thread.ThreadUtils

/**
 * Background work on the shared pool of [ThreadUtils], and posts to the main thread.
 */
object YYTaskExecutor {

    @JvmStatic
    fun execute(task: Runnable) = ThreadUtils.execute(task)

    @JvmStatic
    fun isMainThread(): Boolean = ThreadUtils.isMainThread()

    @JvmStatic
    fun postToMainThread(task: Runnable) = ThreadUtils.post(task)

    @JvmStatic
    fun postToMainThread(task: Runnable, delayMillis: Long) = ThreadUtils.postDelayed(task, delayMillis)

    /** Runs [task] on the main thread once its message queue is idle. */
    @JvmStatic
    fun postIdleRunnableToMainThread(task: Runnable) {
        ThreadUtils.post {
            Looper.myQueue().addIdleHandler {
                task.run()
                false
            }
        }
    }
}
