/*
 * Function object that returns the pause report string for a download or an upload.
 */
package tv.athena.filetransfer.impl.util

private class TaskPauseContent(private val isDownload: Boolean) : () -> String {
    override fun invoke(): String {
        return if (isDownload) {
            "{FileTransfer:taskPauseDownload}"
        } else {
            "{FileTransfer:taskPauseUpload}"
        }
    }
}
