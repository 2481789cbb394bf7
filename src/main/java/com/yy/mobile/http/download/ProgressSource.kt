package com.yy.mobile.http.download

import io.reactivex.ObservableEmitter
import okio.Buffer
import okio.ForwardingSource
import okio.Source

/**
 * Reads the response body and emits the progress, in percent of [totalLen] counting the
 * [startPoint] bytes already on disk, each time it grows; nothing when the total is unknown.
 * 100 is left to the downloader, which emits it with the finished file.
 */
class ProgressSource(
    private val emitter: ObservableEmitter<FileInfo>,
    startPoint: Long,
    private val totalLen: Long,
    source: Source
) : ForwardingSource(source) {

    private var bytesRead = startPoint
    private var lastProgress = -1

    override fun read(sink: Buffer, byteCount: Long): Long {
        val read = super.read(sink, byteCount)
        if (read > 0 && totalLen > 0) {
            bytesRead += read
            val progress = (bytesRead * 100 / totalLen).toInt().coerceAtMost(99)
            if (progress > lastProgress && !emitter.isDisposed) {
                lastProgress = progress
                emitter.onNext(FileInfo(null, progress, false))
            }
        }
        return read
    }
}
