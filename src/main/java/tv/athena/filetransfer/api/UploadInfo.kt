package tv.athena.filetransfer.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** An upload sent to the transfer service, keyed by [url]. */
@Parcelize
data class UploadInfo(val url: String) : Parcelable
