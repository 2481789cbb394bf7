package com.ai.fly.biz.material

/**
 * Progress of a download: [requestInfo] is what identifies the request, [progress] how far it got.
 */
interface DownloadProgressListener<T> {
    fun onLoading(requestInfo: Any?, progress: T?)
}
