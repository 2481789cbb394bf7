package tv.athena.util.taskexecutor

import kotlinx.coroutines.Job

/**
 * A handle for a Task
 *
 * it can be used to stop task.
 */
class TaskJobHandle(private var job : Job? = null) {

    /**
     * Cancel a Task
     */
    fun cancel() {
        // A null job makes this a no-op.
        job?.cancel()
    }
}
