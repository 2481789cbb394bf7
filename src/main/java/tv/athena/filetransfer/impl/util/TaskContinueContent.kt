/*
 * Function object that returns the continue report string for a download or an upload task.
 */
package tv.athena.filetransfer.impl.util

private class TaskContinueContent(private val isDownload: Boolean) : () -> String {
    override fun invoke(): String {
        return if (isDownload) {
            "{FileTransfer:taskContinueDownload}"
        } else {
            "{FileTransfer:taskContinueUpload}"
        }
    }
}
