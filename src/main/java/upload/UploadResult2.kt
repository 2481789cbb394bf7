package upload

/**
 * One step of a file upload: the file, the URL it is (or will be) reachable at, whether the upload
 * finished successfully, and the bytes sent so far out of [total].
 */
data class UploadResult2(
    val filePath: String?,
    val url: String?,
    val isSuccess: Boolean,
    val uploadedSize: Long,
    val total: Long
) {
    /** The bytes sent so far, as [uploadedSize]. */
    val progress: Long get() = uploadedSize
}
