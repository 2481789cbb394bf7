/*
 * Runs the service side of the Messenger link and acts as the TransferListener for a
 * FileTransferCenter. handleRequest records each incoming message's replyTo and maps request codes
 * to create, pause, resume and cancel calls. It also answers heartbeats. onStatusChanged packs
 * progress and result events into bundles with the keys that ClientMessageManager.handleReply
 * reads, and sendToClient posts them.
 */
package tv.athena.filetransfer.impl.util

import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.os.Parcelable
import heartbeat.Heartbeat
import app.log2.LogFacade as Log2Helper
import transfer.FileTransferTask
import transferapi.ProcessCallback
import transferapi.TransferListener
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.UploadInfo
import tv.athena.filetransfer.impl.download.FileTransferCenter

class ServiceMessageManager(callback: ProcessCallback) : TransferListener {

    private val downloadManager = FileTransferCenter(callback, this)
    /**
     * Overwritten by every request, so status updates go to whichever client sent the latest
     * message.
     */
    private var clientMessenger: Messenger? = null

    /**
     * The response is cast by code: Boolean for 1001/1003/1004, String for 1006/1007 and Int for
     * 1005. A mismatched type throws ClassCastException, and other codes send a bundle with no
     * payload. For example, ("u", 1005, 37) sends URL "u", code 1005 and int 37.
     */
    override fun onStatusChanged(url: String, what: Int, response: Any) {
        val data = Bundle()
        data.putString("bundle_respond1", url)
        data.putInt("bundle_respond3", what)
        when (what) {
            1001,
            1003,
            1004 -> data.putBoolean("bundle_respond_msg", response as Boolean)
            1006,
            1007 -> data.putString("bundle_respond_msg", response as String)
            1005 -> data.putInt("bundle_respond_msg", response as Int)
        }
        // msg.what is left at its default; the client reads the status code from the bundle
        // instead.
        val msg = Message.obtain()
        msg.data = data
        sendToClient(msg)
    }

    /** A send that fails, e.g. to a client that has died, is only logged. */
    private fun sendToClient(msg: Message) {
        try {
            clientMessenger?.send(msg)
        } catch (e: Throwable) {
            Log2Helper.errorWithCause("ServiceMessageManager", "send error", e)
        }
    }

    fun getClientMessenger(): Messenger? {
        return clientMessenger
    }

    fun handleRequest(msg: Message?) {
        if (msg == null) return
        // replyTo is stored before dispatch, so heartbeat and transfer replies use the sender of
        // this message.
        clientMessenger = msg.replyTo
        Log2Helper.debugDefault("ServiceMessageManager", "---------" + msg.what)
        val data = msg.data
        when (msg.what) {
            2001 -> {
                // The Bundle needs a class loader that knows DownloadInfo to unparcel it;
                // otherwise reading the parcelable can fail.
                data.classLoader = DownloadInfo::class.java.classLoader
                val info = data.getParcelable<Parcelable>("download_info") as DownloadInfo
                Log2Helper.debugDefault("ServiceMessageManager", info.url)
                // A download task gets the DownloadInfo. The upload branch below passes null in
                // that slot and adds the UploadInfo.
                downloadManager?.createTask(
                        FileTransferTask(
                                info.url, 1001, 2001, info
                        )
                )
            }
            2002 -> {
                data.classLoader = UploadInfo::class.java.classLoader
                val info = data.getParcelable<Parcelable>("upload_info") as UploadInfo
                Log2Helper.debugDefault("ServiceMessageManager", "upload url-----:" + info.url)
                downloadManager?.createTask(
                        FileTransferTask(
                                info.url, 1001, 2002, null, info
                        )
                )
            }
            1003 -> {
                // Pause, resume and cancel identify the task only by the "url" string, which is
                // null if the client omitted it.
                downloadManager?.pauseTask(data.getString("url"))
            }
            1008 -> {
                downloadManager?.resumeTask(data.getString("url"))
            }
            1004 -> {
                downloadManager?.cancelTask(data.getString("url"))
            }
            // The heartbeat answer goes through sendToClient, so a RemoteException here is
            // logged rather than thrown from handleRequest.
            Heartbeat.messageCode() -> {
                // The heartbeat reply carries only the code, which the client uses to decrement
                // its pendingRequests.
                val bundle = Bundle()
                bundle.putInt("bundle_respond3", Heartbeat.messageCode())
                val message = Message.obtain()
                message.data = bundle
                sendToClient(message)
            }
        }
    }
}
