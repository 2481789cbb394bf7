package transferapi

/** Receives a task's status code (1001 start ... 1007 failed) with its value. */
interface TransferListener {
    fun onStatusChanged(url: String, status: Int, value: Any)
}
