package upload

import transfer.FileTransferTask
import transferapi.DownloadCallback

/**
 * Uploads of the transfer service. An UploadInfo carries only the task's url and no file to send,
 * so a task is refused: [start] reports the error and returns false.
 */
class UploadRequestManager(private val callback: DownloadCallback) {

    fun start(task: FileTransferTask): Boolean {
        callback.onError(task.url, "upload task has no file to send")
        return false
    }

    /** Nothing is ever running, see [start]. */
    fun cancel(url: String) {
    }
}
