/*
 * Function object that returns the cancel report string for a download or an upload task.
 */
package tv.athena.filetransfer.impl.util

private class TaskCancelContent(private val isDownload: Boolean) : () -> String {
    override fun invoke(): String {
        return if (isDownload) {
            "{FileTransfer:taskCancelDownload}"
        } else {
            "{FileTransfer:taskCancelUpload}"
        }
    }
}
