/*
 * Adapts a lambda into a TimerTask and hands the task itself to the lambda, so the lambda can
 * cancel it.
 */
package app.concurrent

import java.util.TimerTask

class ActionTimerTask : TimerTask() {

    /**
     * Must be assigned before the task runs, or run throws UninitializedPropertyAccessException.
     */
    lateinit var action: (TimerTask) -> Unit

    override fun run() {
        action(this)
    }
}
