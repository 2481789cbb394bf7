package tv.athena.filetransfer.api

/** A client's view of one transfer; called on the main thread. */
interface IFileTransferCallback {
    fun onProgressChange(progress: Int)
    fun onPaused()
    fun onCanceled()
    fun onComplete(response: String)
    fun onFailure(errorCode: Int, message: String)
}
