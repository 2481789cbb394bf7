/*
 * Mutable record of a URL transfer; status and type default to 0, download and upload info to
 * null.
 */
package transfer

import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.UploadInfo

data class FileTransferTask(
    var url: String,
    var status: Int = 0,
    var type: Int = 0,
    var downloadInfo: DownloadInfo? = null,
    var uploadInfo: UploadInfo? = null,
)
