/*
 * Function object that returns the failed-retry report string for a download or an upload task.
 */
package tv.athena.filetransfer.impl.util

private class TaskRetryFailContent(private val isDownload: Boolean) : () -> String {
    override fun invoke(): String {
        return if (isDownload) {
            "{FileTransfer:taskRetryFaiDownload}"
        } else {
            "{FileTransfer:taskRetryFaiUpload}"
        }
    }
}
