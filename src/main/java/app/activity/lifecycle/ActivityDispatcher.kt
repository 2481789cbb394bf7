/*
 * Runs two one-shot chains of ActivityInterceptor steps for an activity: a start chain run at once
 * inside start(), and a resume chain deferred through ThreadUtils.post. Each step is polled off
 * its queue and handed a callback; the chain advances only when that step calls onActivity on it.
 * An empty queue ends the chain with onChainFinished. Because steps are removed as they run, each
 * chain runs once per dispatcher.
 */
package app.activity.lifecycle

import android.app.Activity
import com.dralavo.commonutil.thread.ThreadUtils
import app.startup.ManagerInitTask
import app.startup.ServiceStartupTask
import java.util.LinkedList

class ActivityDispatcher {

    /**
     * Set by the first start() call so later calls return early.
     */
    private var started: Boolean = false

    private val startQueue: LinkedList<ActivityInterceptor> = LinkedList<ActivityInterceptor>()
    private val resumeQueue: LinkedList<ActivityInterceptor> = LinkedList<ActivityInterceptor>()

    init {
        // Queue order is run order: ManagerInitTask runs before ServiceStartupTask.
        resumeQueue.offer(ManagerInitTask())
        resumeQueue.offer(ServiceStartupTask())
    }

    /**
     * Passed to every start-chain step; calling onActivity runs the next queued step.
     */
    private val startCallback = object : ActivityHandler {
        override fun onActivity(activity: Activity?) {
            runStartChain(activity)
        }

        // Called once every interceptor of the chain has run
        fun onChainFinished() {}
    }

    private val resumeCallback = object : ActivityHandler {
        override fun onActivity(activity: Activity?) {
            runResumeChain(activity)
        }

        // Called once every interceptor of the chain has run
        fun onChainFinished() {}
    }

    private fun runStartChain(activity: Activity?) {
        if (startQueue.isNotEmpty()) {
            // poll removes the step before it runs, so it never runs twice.
            startQueue.poll().intercept(activity, startCallback)
        } else {
            startCallback.onChainFinished()
        }
    }

    private fun runResumeChain(activity: Activity?) {
        if (resumeQueue.isNotEmpty()) {
            resumeQueue.poll().intercept(activity, resumeCallback)
        } else {
            resumeCallback.onChainFinished()
        }
    }

    fun start(activity: Activity) {
        if (started) {
            return
        }

        started = true

        runStartChain(activity)

        // The resume chain begins only after the start chain's synchronous part has returned.
        ThreadUtils.post {
            runResumeChain(activity)
        }
    }
}
