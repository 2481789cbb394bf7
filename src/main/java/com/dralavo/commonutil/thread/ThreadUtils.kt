package com.dralavo.commonutil.thread

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Main-thread handler and a shared background pool.
 */
object ThreadUtils {

    private val uiHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    private val pool: ExecutorService by lazy { Executors.newCachedThreadPool() }

    @JvmStatic
    fun getMainHandler(): Handler = uiHandler

    @JvmStatic
    fun getHandler(): Handler = uiHandler

    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    @JvmStatic
    fun executor(): Executor = pool

    // Background work, all on the shared pool.

    @JvmStatic
    fun execute(task: Runnable) = pool.execute(task)

    @JvmStatic
    fun runAsync(task: Runnable) = pool.execute(task)

    @JvmStatic
    fun runInBackground(task: Runnable) = pool.execute(task)

    @JvmStatic
    fun runOnBackground(task: Runnable) = pool.execute(task)

    @JvmStatic
    fun runInPoolThread(task: Runnable) = pool.execute(task)

    // Main thread: post* always queue the task; runOn* run it at once when already on the main thread.

    @JvmStatic
    fun post(task: Runnable) {
        uiHandler.post(task)
    }

    @JvmStatic
    fun postToMain(task: Runnable) {
        uiHandler.post(task)
    }

    @JvmStatic
    fun postDelayed(task: Runnable, delayMillis: Long) {
        uiHandler.postDelayed(task, delayMillis)
    }

    @JvmStatic
    fun runOnMainThread(task: Runnable) {
        if (isMainThread()) task.run() else uiHandler.post(task)
    }

    @JvmStatic
    fun runOnUiThread(task: Runnable) = runOnMainThread(task)
}
