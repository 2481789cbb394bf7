package com.dralavo.storage.downloader

/**
 * One state of a download from [Downloader.download] (url, path): sizes in percent units (total
 * 100), [progress] as a fraction. [T] carries nothing; the callers name the type with a star.
 */
class DownloadProgress<T>(val url: String?, val path: String?, val error: Throwable?) {
    var currentSize = 0L
    var totalSize = 0L
    var progress = 0f
    var isComplete = false
}
