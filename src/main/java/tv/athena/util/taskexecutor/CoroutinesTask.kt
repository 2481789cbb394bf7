/*
 * Runs a caller-supplied function on a coroutine dispatcher (Default unless changed) after an
 * optional delay, then hands its result or exception to callbacks dispatched on Main by default.
 * The setters store the callbacks and the task context and return the same instance for chaining.
 * The launched coroutine reads these fields when it runs, so they should be set before starting.
 * startDelayed launches in GlobalScope and wraps the Job in a TaskJobHandle for cancellation.
 */
package tv.athena.util.taskexecutor

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * A helper to start task on other thread with kotlin coroutines.
 */
class CoroutinesTask<T> (
    private val mHeavyFunction: (scope: CoroutineScope) -> T
) {

    private var onError: ((e: Throwable) -> Unit)? = null

    private var onResponse: ((result: T) -> Unit)? = null

    private var errorContext: CoroutineContext = mainContext

    private var responseContext: CoroutineContext = mainContext

    private var taskContext: CoroutineContext = defaultContext

    companion object {
        @JvmField
        val mainContext: CoroutineContext = Dispatchers.Main

        @JvmField
        val defaultContext: CoroutineContext = Dispatchers.Default
    }

    fun setOnError(onError: ((e: Throwable) -> Unit)): CoroutinesTask<T> {
        this.onError = onError
        return this
    }

    fun setOnResponse(onResponse: ((result: T) -> Unit)): CoroutinesTask<T> {
        this.onResponse = onResponse
        return this
    }

    /**
     * A zero delay means the function runs as soon as the dispatcher schedules it.
     */
    fun start() = startDelayed(0L)

    /**
     * 把一个预估比较耗时的function放到其他异步线程执行
     *
     * @param time 延时的时间
     * @return TaskJobHandle
     */
    fun startDelayed(time: Long): TaskJobHandle? {
        var jobScheduled: Job? = null
        try {
            jobScheduled = GlobalScope.launch(context = taskContext) {
                // If the handle is cancelled before the coroutine begins, nothing runs and no
                // callback fires.
                if (!isActive) return@launch

                //延时time毫秒后执行
                delay(time)
                try {
                    val result = mHeavyFunction(this)
                    // The callback runs as a child coroutine in responseContext, off the worker
                    // thread; with no callback set, the result is dropped.
                    onResponse?.apply {
                        launch(responseContext) {
                            this@apply(result)
                        }
                    }
                } catch (e: Exception) {
                    val eachError: ((Throwable) -> Unit)? = onError
                    eachError?.run {
                        launch(errorContext) {
                            this@run(e)
                        }
                    } ?: launch(mainContext) {
                        throw e
                    }
                }
            }
        } catch (e: Exception) {
            // Reached only if launching itself throws; jobScheduled then stays null.
            val eachError: ((Throwable) -> Unit)? = onError
            eachError?.run {
                GlobalScope.launch(errorContext) {
                    this@run(e)
                }
            } ?: GlobalScope.launch(mainContext) {
                throw e
            }
        }
        // The handle may wrap null, in which case cancel does nothing.
        return TaskJobHandle(jobScheduled)
    }

    /**
     * Set task running context
     */
    fun setTaskContext(contextType: CoroutineContext): CoroutinesTask<T> {
        taskContext = contextType
        return this
    }
}
