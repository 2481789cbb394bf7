package tv.athena.http.api

import java.io.File

/** One file part of a multipart request. */
interface IMultipartBody {
    val name: String
    val fileName: String?
    val mimeType: String?
    val file: File
}
