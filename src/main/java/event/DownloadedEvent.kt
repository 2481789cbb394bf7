package event

/**
 * Posted on EventBus when an online gallery image has been downloaded to path.
 */
class DownloadedEvent(
    val id: Long,
    val url: String?,
    val path: String?,
    val mimeType: String?,
    val fileLength: Long
)
