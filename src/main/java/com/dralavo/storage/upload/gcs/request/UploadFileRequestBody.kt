package com.dralavo.storage.upload.gcs.request

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.File
import java.io.IOException

/**
 * The bytes of the file at [filePath], telling [listener] how many have been written; a read or
 * write error is told to the listener and fails the request. The content type comes from the
 * request's Content-Type header.
 */
class UploadFileRequestBody(private val filePath: String, private val listener: ProgressListener) : RequestBody() {

    interface ProgressListener {
        fun onProgress(uploadFilePath: String, curr: Long, total: Long)

        fun onError(throwable: Throwable)
    }

    private val file = File(filePath)

    override fun contentType(): MediaType? = null

    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: BufferedSink) {
        val total = contentLength()
        var written = 0L
        try {
            file.inputStream().use { input ->
                val buffer = ByteArray(BUFFER_SIZE)
                while (true) {
                    val read = input.read(buffer)
                    if (read == -1) break
                    sink.write(buffer, 0, read)
                    written += read
                    listener.onProgress(filePath, written, total)
                }
            }
        } catch (e: IOException) {
            listener.onError(e)
            throw e
        }
    }

    private companion object {
        const val BUFFER_SIZE = 8 * 1024
    }
}
