/*
 * Keeps the application context and a coroutine scope that runs on the main dispatcher under its
 * own Job. doSomethingAsync launches on that scope, logs the main thread, then switches to the
 * Default dispatcher for a nested step.
 */
package com.ai.material.pro.post

import android.content.Context
import android.util.Log
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 *
 * @FileName:
 *          com.ai.material.pro.post.ProExportController
 *
 */
open class ProExportController(context: Context) {

    companion object {
        internal val TAG = "KTExportProController";
    }

    private var mAppContext: Context? = null
    private var mProcessing = false
    lateinit var coroutineJob: Job
    private var coroutineScope: CoroutineScope? = null

    init {
        // Stores the application context, which lives as long as the process, instead of the
        // context that was passed in.
        mAppContext = context.applicationContext;
        coroutineJob = Job()
        // Must come after the Job is set, because getCoroutineContext reads the lateinit
        // coroutineJob and would throw if it were unset.
        coroutineScope = CoroutineScope(getCoroutineContext())
    }

    private fun getCoroutineContext(): CoroutineContext {
        // Cancelling coroutineJob cancels every coroutine launched from coroutineScope.
        return Dispatchers.Main + coroutineJob;
    }

    //协程
    fun doSomethingAsync() {
        coroutineScope?.launch {
            Log.d(TAG, "MAIN THREAD name-->" + Thread.currentThread().name);
            // Suspends the main-thread coroutine until the Default block finishes, then resumes it
            // on Main.
            withContext(Dispatchers.Default) {
                Log.d(TAG, "OTHER THREAD name-->" + Thread.currentThread().name)
            }
        }
    }

    fun isProcessing(): Boolean {
        return mProcessing
    }
}
