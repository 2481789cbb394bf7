package transferapi

import transfer.FileTransferTask

/** Tasks are keyed by their URL. */
interface FileTransferApi {
    fun createTask(task: FileTransferTask)
    fun pauseTask(url: String)
    fun resumeTask(url: String)
    fun cancelTask(url: String)
    fun removeTask(url: String, removeFile: Boolean)
}
