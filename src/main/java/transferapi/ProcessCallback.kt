package transferapi

/** Told when a transfer task starts and when it ends, so the service can hold its resources. */
interface ProcessCallback {
    fun onTaskStart()
    fun onTaskEnd()
}
