/*
 * Function object that returns the successful-retry report string for a download or an upload
 * task.
 */
package tv.athena.filetransfer.impl.util

private class TaskRetrySucContent(private val isDownload: Boolean) : () -> String {
    override fun invoke(): String {
        return if (isDownload) {
            "{FileTransfer:taskRetrySuDownload}"
        } else {
            "{FileTransfer:taskRetrySuUpload}"
        }
    }
}
