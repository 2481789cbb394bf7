/*
 * Android service that runs transfer work: each client that binds receives a Messenger, and its
 * handler passes every incoming message to ServiceMessageManager. As the ProcessCallback it counts
 * active tasks. The first task takes a 30-minute partial wake lock and puts the service in the
 * foreground, and the last task to end releases the lock and leaves the foreground. onCreate sets
 * up reporting, the message manager and the wake lock, applies the HTTP and log configs, then
 * starts a timer that messages the client every 2 seconds until onDestroy cancels it.
 */
package tv.athena.filetransfer.impl.service

import action.ActionCode
import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.PowerManager
import app.log2.LogFacade
import java.util.Timer
import java.util.TimerTask
import transferapi.ProcessCallback
import tv.athena.core.axis.Axis
import tv.athena.filetransfer.impl.util.ForegroundServiceHelper
import tv.athena.filetransfer.impl.util.HiidoRepoprt
import tv.athena.filetransfer.impl.util.ServiceMessageManager
import tv.athena.http.api.IHttpService
import tv.athena.klog.api.ILogService

class FileTransferProcess : Service(), ProcessCallback {

    companion object {
        private const val TAG = "FileTransmissionService"
    }

    /**
     * Activity进程和远程进程的通讯的中介。
     */
    private var serviceMessageManager: ServiceMessageManager? = null

    /**
     * 有传输任务时持有的唤醒锁。
     */
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * 文件传输任务的数量。
     */
    private var activeCount: Int = 0
    /**
     * 前台服务辅助类。
     */
    private var notificationHelper: ForegroundServiceHelper? = null
    /**
     * 服务是否是第一次启动。
     */
    private var firstStart = true
    /**
     * 定时向客户端发送消息的计时器。
     */
    private var timer: Timer? = null

    /**
     * A Handler built without a Looper uses the looper of the thread that creates it. mMessenger
     * builds it while the service object is constructed, so messages are handled on that thread.
     */
    @SuppressLint("HandlerLeak")
    inner class IncomingHandler : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            LogFacade.info(TAG, "收到文件传输命令")
            serviceMessageManager?.handleRequest(msg)
        }
    }

    /**
     * 服务本地消息接收器。
     */
    private val mMessenger: Messenger = Messenger(IncomingHandler())

    override fun onTaskStart() {
        // Only the step from 0 to 1 takes the lock and enters the foreground. Three starts need
        // three ends before anything is released.
        activeCount++
        if (activeCount == 1) {
            try {
                // 1000 * 60 * 30 = 1,800,000 ms, which is 30 minutes. The lock lapses by itself
                // after that even if no end arrives.
                wakeLock?.acquire(1000 * 60 * 30L) // 最多持有30分钟就放弃 release
                setForegroundState(true)
            } catch (e: Throwable) {
                // Failures are logged and ignored, so the count already updated above stays as it
                // is.
                LogFacade.debugDefault(TAG, "error ignore ${e.message}")
            }
        }
    }

    override fun onTaskEnd() {
        // The mirror of onTaskStart. Release and leaving the foreground happen only when the count
        // returns to exactly 0.
        activeCount--
        if (activeCount == 0) {
            try {
                // A timed wake lock that has already expired is no longer held and is not
                // released, so the foreground exit still runs.
                wakeLock?.takeIf { it.isHeld }?.release()
                setForegroundState(false)
            } catch (e: Throwable) {
                LogFacade.debugDefault(TAG, "error ignore ${e.message}")
            }
        }
    }

    private fun initServiceComponents() {
        serviceMessageManager = ServiceMessageManager(this)
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // A partial wake lock keeps the CPU running while the screen may turn off. Until this
        // runs, wakeLock is null and the safe calls in onTaskStart and onTaskEnd do nothing.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, FileTransferProcess::class.java.canonicalName)
    }

    private fun setForegroundState(foreground: Boolean) {
        if (foreground) {
            // The helper is created on the first foreground request and reused after that, so
            // stopForeground acts on the same helper.
            if (notificationHelper == null) {
                notificationHelper = ForegroundServiceHelper(this)
            }
            notificationHelper?.startForeground(ForegroundAssistService::class.java)
        } else {
            notificationHelper?.stopForeground()
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        LogFacade.info(TAG, "service bind:$intent")
        // Every bind returns the binder of the same Messenger, so all clients feed the one
        // IncomingHandler.
        return mMessenger.binder
    }

    override fun onCreate() {
        LogFacade.info(TAG, "FileTransmissionService onCreate")
        /**
         * 数据上报初始化
         */
        HiidoRepoprt.init()

        /**
         * 初始化服务的组件
         */
        initServiceComponents()
        if (firstStart) {
            // 只在第一次启动时进入前台
            setForegroundState(true)
            firstStart = false
        }
        // Either service from Axis may be null, and the safe calls then skip applying its config.
        val httpService = Axis.getService(IHttpService::class.java)
        val httpConfig = httpService?.config()
        httpConfig?.apply()

        val logService = Axis.getService(ILogService::class.java)
        val logConfig = logService?.config()
        logConfig?.apply()

        // With true, stopForeground leaves the foreground state and also removes its notification.
        stopForeground(true)
        /**
         * 每2秒向客户端发送一次消息
         */
        timer = Timer()
        // Delay 0 and period 2000 ms mean the first message goes out at once and then one every 2
        // seconds. run executes on the Timer's own thread. If getClientMessenger is null nothing
        // is sent, and a failing send is logged instead of stopping the timer.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                val bundle = Bundle()
                bundle.putInt("bundle_respond3", ActionCode.BUNDLE_RESPOND.code())
                val message = Message.obtain()
                message.data = bundle
                try {
                    serviceMessageManager?.getClientMessenger()?.send(message)
                } catch (e: Exception) {
                    LogFacade.fatal(TAG, "serviceMessageManager?.serviceMessenger?.send(message) exception: ${e.message}")
                }
            }
        }, 0, 2000)
    }

    override fun onDestroy() {
        // Cancelling stops later runs, so nothing is sent once the service is gone.
        timer?.cancel()
        timer = null
        super.onDestroy()
    }
}
