package q7

import android.webkit.MimeTypeMap
import java.io.File

/** MIME types of files to upload, from their extensions. */
object ContentTypes {

    private const val DEFAULT = "application/octet-stream"

    @JvmStatic
    fun contentTypeOf(file: File): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: DEFAULT
}
