/*
 * Runs the client side of a Messenger link to the file transfer service process. bindService
 * starts the connection, and ClientServiceConnection stores the service's Messenger once it
 * arrives. sendWhenConnected and sendMessage then post request bundles that carry replyMessenger.
 * The service answers into ClientHandler, and handleReply routes each answer by URL to a callback
 * in the shared callbacks map. When the link drops, resetConnection fails every waiting callback
 * with a timeout, clears the map and binds again.
 */
package tv.athena.filetransfer.impl.util

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import errors.ErrorCode
import heartbeat.Heartbeat
import app.log2.LogFacade as Log2Helper
import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.filetransfer.impl.service.FileTransferProcess
import tv.athena.util.RuntimeInfo
import java.util.concurrent.ConcurrentHashMap

object ClientMessageManager {
    /** 服务端的回信 */
    private var serviceMessenger: Messenger? = null

    /** 客户端接收回信的 handler，发送的请求中会携带此 handler */
    private var replyMessenger = Messenger(ClientHandler())

    /** 下载回调列表 */
    private val callbacks = ConcurrentHashMap<String, IFileTransferCallback>()
    private val tag = "ClientMessageManager"
    private val connection = ClientServiceConnection()

    /** 标识客户端是否已经执行了 bindService */
    private var isBound = false

    /** 等待服务端回复的消息数 */
    private var pendingRequests = 0
    /**
     * Binding is asynchronous: serviceMessenger stays null until onServiceConnected runs, which is
     * why sendWhenConnected polls. isBound is set right after the call so that unbindService knows
     * a connection has to be released.
     */
    fun bindService() {
        val intent = Intent(RuntimeInfo.appContext, FileTransferProcess::class.java)
        intent.action = "tv.athena.filetransfer.impl.service.FileTransferProcess"
        intent.addCategory("android.intent.category.DEFAULT")
        RuntimeInfo.appContext?.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        isBound = true
    }

    /**
     * The bundle keys match ServiceMessageManager.onStatusChanged: "bundle_respond1" is the URL
     * and "bundle_respond3" the status code. The type of "bundle_respond_msg" depends on the code:
     * Boolean for 1001/1003/1004, String for 1006/1007 and Int for 1005. For example, code 1005
     * with 42 calls onProgressChange(42) and keeps the callback, while 1006 completes the task and
     * removes it.
     */
    fun handleReply(msg: Message) {
        val data = msg.data ?: return
        // A reply without a URL, such as a heartbeat, is looked up under the empty string key.
        val url = data.getString("bundle_respond1") ?: ""
        val isRespond = data.getInt("bundle_respond3")
        // 回调使用方
        var callBackHandler = callbacks[url]
        if (isRespond == 1003) { // 暂停回调
            if (data.getBoolean("bundle_respond_msg") && callBackHandler != null) {
                callBackHandler.onPaused()
            }
        } else if (isRespond == 1004) { // 下载任务取消回调
            if (data.getBoolean("bundle_respond_msg")) {
                callBackHandler?.onCanceled()
                callbacks.remove(url)
            }
        } else if (isRespond == 1001) { // 创建任务回调
            // Creation only reports failure; a successful 1001 reply triggers no callback and
            // leaves the entry in place.
            if (!data.getBoolean("bundle_respond_msg")) {
                callBackHandler?.onFailure(ErrorCode.createFailed(), "传输任务创建失败！")
                callbacks.remove(url)
            }
        } else if (isRespond == 1007) { // 下载任务错误
            callBackHandler?.onFailure(ErrorCode.transferFailed(), data.getString("bundle_respond_msg") ?: "文件传输失败！")
            callbacks.remove(url)
        } else if (isRespond == 1006) { // 下载成功
            callBackHandler?.onComplete(data.getString("bundle_respond_msg") ?: "")
            callbacks.remove(url)
        } else if (isRespond == 1005) { // 下载进度
            callBackHandler?.onProgressChange(data.getInt("bundle_respond_msg"))
        } else if (isRespond == Heartbeat.messageCode()) {
            pendingRequests--
        }
    }

    // 向服务端发送消息
    fun sendMessage(data: Bundle, code: Int) {
        // If serviceMessenger is null the message is dropped without an error, because the send
        // uses a safe call. replyTo lets the service address its answers to ClientHandler.
        Log2Helper.warn(tag, "send msg to service")
        val msg = Message.obtain()
        msg.data = data
        msg.what = code
        msg.replyTo = replyMessenger
        try {
            serviceMessenger?.send(msg)
        } catch (e: RemoteException) {
            Log2Helper.errorWithCause(tag, "send error", e)
        }
    }

    /**
     * Reposts itself on the main looper every 50 ms until a connection exists, capturing the same
     * bundle and code each time.
     */
    fun sendWhenConnected(bundle: Bundle, code: Int) {
        if (serviceMessenger == null) {
            // 尚未连接服务端，稍后重试
            Handler(Looper.getMainLooper()).postDelayed({ sendWhenConnected(bundle, code) }, 50)
        } else {
            sendMessage(bundle, code)
        }
    }

    fun unbindService() {
        if (isBound) {
            RuntimeInfo.appContext?.unbindService(connection)
            isBound = false
        }
    }

    /**
     * Unbinds first so the old connection is released before the rebind, then fails and clears
     * every callback so none waits for a reply from the lost service.
     */
    fun resetConnection() {
        unbindService()
        // Iterating a ConcurrentHashMap's keys does not throw if callbacks are added or removed
        // meanwhile.
        callbacks.keys.forEach {
            val callback = callbacks[it]
            callback?.onFailure(
                    ErrorCode.timeout(),
                    "filetransfer timeout exception!!!"
            )
        }
        callbacks.clear()
        bindService()
        pendingRequests = 0
    }

    @SuppressLint("HandlerLeak")
    class ClientHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            msg?.let {
                handleReply(msg)
            }
        }
    }

    private class ClientServiceConnection : ServiceConnection {

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Log2Helper.info(tag, name.className)
            serviceMessenger = Messenger(service)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // Clearing the messenger first makes sendWhenConnected wait for the new binding
            // instead of sending to the dead one.
            serviceMessenger = null
            resetConnection()
        }
    }

}
