/*
 * Holds one upload's file path, URL, completion flag and byte progress.
 */
package app.log3

data class UploadResult(
    val filePath : String?,
    val url: String?,
    val complete: Boolean = true,
    val currSize: Long = 0,
    val totalSize: Long = 0
)
