/*
 * Maps a file to a MIME type from its path extension using Android's MimeTypeMap, and falls back
 * to application/octet-stream when no type is found.
 */
package app.file

import android.text.TextUtils
import android.util.Log
import android.webkit.MimeTypeMap
import java.io.File

object FileMimeTypes {
    fun getMimeType(file: File): String? {
            val sefExtend: String?
            val fileNameExtendIndex = MimeTypeMap.getFileExtensionFromUrl(file.absolutePath)
            // Example: /sdcard/a.png yields the extension png and so image/png, while an extension
            // the map does not know gives null here.
            sefExtend = if (!TextUtils.isEmpty(fileNameExtendIndex)) {
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileNameExtendIndex)
            } else {
                // The URL parser found no extension, so take the text after the last dot of the path
                val index: Int = file.absolutePath.lastIndexOf('.')
                // A path with no dot gives an empty string, which ends in the generic type below.
                if (index >= 0) {
                    val s: String = file.absolutePath.substring(index + 1)
                    val mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(s)
                    Log.i("GcsFileUpload", "sefExtend=== \$sefExtend ")
                    mimeTypeFromExtension
                } else {
                    ""
                }
            }

            // TextUtils.isEmpty treats null as empty, so unknown extensions and dotless paths both
            // land here, and sefExtend is non-null at the !! below.
            if (TextUtils.isEmpty(sefExtend)) {
                return "application/octet-stream"
            }
            return sefExtend!!
        }
}
