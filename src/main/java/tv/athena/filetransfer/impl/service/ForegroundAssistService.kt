/*
 * Service whose binder returns the service instance. FileTransferProcess passes this class to
 * ForegroundServiceHelper.startForeground when it enters the foreground.
 */
package tv.athena.filetransfer.impl.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

/**
 * 只用于前台进程绑定,不参与什么逻辑。
 */
class ForegroundAssistService : Service() {
    override fun onBind(intent: Intent): IBinder? {
        return LocalBinder()
    }

    /**
     * Class used for the client Binder.
     */
    inner class LocalBinder : Binder() {
        fun getService(): ForegroundAssistService {
            return this@ForegroundAssistService
        }
    }
}
