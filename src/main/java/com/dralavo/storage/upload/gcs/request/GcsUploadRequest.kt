package com.dralavo.storage.upload.gcs.request

/**
 * Upload of one file to a Cloud Storage upload session: the session's [uploadUrl] and [token], the
 * local file, and the URL the object is reachable at once uploaded.
 */
class GcsUploadRequest(
    val uploadUrl: String,
    val token: String?,
    val uploadFilePath: String,
    private val objectUrl: String
) {
    fun resultUrl(): String = objectUrl
}
