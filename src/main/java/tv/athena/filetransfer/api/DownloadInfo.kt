package tv.athena.filetransfer.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A download sent to the transfer service: [url] saved as [fileName] in [filePath].
 * [isContinuing]: the task may be paused and resumed where it stopped.
 */
@Parcelize
data class DownloadInfo(
    val url: String,
    val filePath: String,
    val fileName: String,
    val isContinuing: Boolean
) : Parcelable
