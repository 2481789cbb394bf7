package transferapi

/** Progress (percent), success (the response) and failure (a message) of one transfer. */
interface DownloadCallback {
    fun onProgress(url: String, i: Int)
    fun onSuccess(url: String, response: String)
    fun onError(url: String, error: String)
}
