/*
 * Puts a Service into the foreground with a notification whose content intent targets
 * FileTransferProcess. createNotification builds that notification and returns null on any
 * failure. startForeground only acts on SDK levels below JELLY_BEAN_MR2. On higher levels,
 * ForegroundConnection reacts to binding ForegroundAssistService: it starts both services in the
 * foreground with one shared id and notification, stops the assist service's foreground, then
 * unbinds.
 */
package tv.athena.filetransfer.impl.util

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder
import android.os.Process
import app.log2.LogFacade as Log2Helper
import tv.athena.filetransfer.impl.service.FileTransferProcess
import tv.athena.filetransfer.impl.service.ForegroundAssistService

class ForegroundServiceHelper(targetService: Service) {

    private var messageManager: ForegroundConnection? = null

    companion object {
        /**
         * The process id serves as the notification id, so every helper in one process posts under
         * the same id.
         */
        private val pid = Process.myPid()

    }

    private var service: Service? = targetService

    /**
     * Uses build() from JELLY_BEAN on and the older notification property below it; any exception
     * is swallowed and yields null.
     */
    fun createNotification(iconId: Int): Notification? {
        var notification: Notification? = null
        try {
            val notificationIntent = Intent(service, FileTransferProcess::class.java)
            // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and
            // updates its extras instead of creating another.
            val pendingIntent = PendingIntent.getActivity(
                service,
                0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT
            )
            val notificationBuilder = Notification.Builder(service)
            notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notificationBuilder.setSmallIcon(iconId).setContentIntent(pendingIntent).build()
            } else {
                notificationBuilder.setSmallIcon(iconId).setContentIntent(pendingIntent).notification
            }
        } catch (e: Exception) {

        }
        return notification
    }

    fun startForeground(serviceClass: Class<out ForegroundAssistService>?) {
        val notification = createNotification(0)
        // The null check uses the first notification, while startForeground receives a second one
        // built by another createNotification(0) call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && notification != null) {
            service?.startForeground(pid, createNotification(0))
        }
    }

    fun stopForeground() {
        service?.stopForeground(true)
    }

    inner class ForegroundConnection : ServiceConnection {

        /**
         * Order matters: the target service reaches the foreground with the same id and
         * notification before the assist service leaves it. stopForeground(true) also removes that
         * notification.
         */
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            Log2Helper.info("ServiceForegroundHelper", "onServiceConnected")
            val builder = binder as ForegroundAssistService.LocalBinder
            val service = builder.getService()
            val notification: Notification? = createNotification(10211211)
            if (notification != null) {
                service.startForeground(pid, notification)
                this@ForegroundServiceHelper.service?.startForeground(pid, notification)
            }
            service.stopForeground(true)
            // The connection is released once it has done its job, and messageManager is cleared.
            this@ForegroundServiceHelper.service?.unbindService(messageManager)
            messageManager = null
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Log2Helper.debug("ServiceForegroundHelper", "onServiceDisconnected")
        }
    }
}
