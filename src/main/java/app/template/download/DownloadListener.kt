/*
 * Callbacks for a download's start, success, failure and progress, each given a tag and item.
 */
package app.template.download

interface DownloadListener<T> {
    fun onStart(tag: Any?, item: T?)

    fun onSuccess(tag: Any?, item: T?)

    fun onFailure(tag: Any?, item: T?, error: Throwable?)

    fun onLoading(tag: Any?, item: T?, progress: Float)

}
