/*
 * Singleton that builds a download manager for video preloading and registers itself as that
 * manager's event listener. Setup runs once in the object's initializer and only when the channel
 * application is available; otherwise downloadManager stays null. The cache folder is named after
 * a session id. That id is made lazily from the current time and then reused, so every cache path
 * built in one run points to the same folder. Nested data classes carry preload inputs and
 * progress.
 */
package com.obdelia.luluchatchannel.player

import android.content.Context
import android.util.Log
import androidx.annotation.Keep
import channel.ChannelManager
import com.obdelia.luluchatchannel.module.bean.VideoItem
import com.yy.transvod.download.CronetConfig
import com.yy.transvod.download.DownloadManager
import com.yy.transvod.download.IDownloadManager
import com.yy.transvod.download.OnEventListener
import com.yy.transvod.yyplayer.UrlOption
import java.io.File

object SmallVideoPrepareManager : OnEventListener {

    private var sessionId = ""

    private val LOG_ID: String = "VideoPrepare"

    var downloadManager: DownloadManager? = null

    fun getSessionId(): String {
        // An empty id means none has been made yet; later calls return the stored value unchanged.
        if (sessionId.isEmpty()) {
            sessionId = System.currentTimeMillis().toString()
        }
        return sessionId
    }

    private val cronetCacheDir: String
        private get() {
            // Throws if ChannelManager.getApplication() is null; init only reads this after checking
            // it.
            return buildCacheDir(ChannelManager.getApplication()!!)
        }

    fun buildCacheDir(context: Context): String {
        try {
            val f = File("${ChannelManager.getChannelOption()?.getCacheDir()}/${getSessionId()}")
            // Returns an empty string when the folder is missing and cannot be created; on success
            // the result ends with a slash.
            if (!f.exists() && !f.mkdirs()) {
                Log.i(LOG_ID, "Can't create video cache dir $f")
                return ""
            }
            return f.absolutePath + "/"
        } catch (e: Exception) {
            Log.e(LOG_ID, "Set log dir error", e)
        }
        return ""
    }


    init {
        if (ChannelManager.getApplication() != null) {
            val cacheDir = cronetCacheDir
            Log.i(LOG_ID, "SmallVideo cacheDir=$cacheDir")

            downloadManager = DownloadManager(
                IDownloadManager.DownloadManagerConfigure(
                    "YOUR_APP_ID",
                    ChannelManager.getChannelOption()?.getDeviceId(),
                    ChannelManager.getChannelOption()?.getCountry(),
                    cacheDir,
                    ChannelManager.getApplication(),
                    null,
                    CronetConfig("")
                )
            )
            // Set after construction so that download events reach this object.
            downloadManager!!.setEventListener(this)
        }
    }

    fun onNetworkChanged(connected: Boolean) {
    }

    @Keep
    data class ProtocolUrlInfo(
        var url: String,
        /***
         *  url对应的具体协议
         */
        var protocol: UrlOption
    )

    @Keep
    data class CalculatePrepare(
        val baseInfo: VideoItem,
        val percent: Int
    )

    /***
     * 预加载的时候返回视频的基础信息
     */
    @Keep
    data class PrepareVideoInfo(
        var position: Int,
        var baseInfo: VideoItem?,
        var url: String?,
        var preParedLevel: Int = 0,
        var success: Boolean = false,
        var targetPercent: Float = 0.2f,
        var hasStartPrepared: Boolean = false
    ) {
        var msg: String? = null
        override fun toString(): String {
            if (msg == null)
                // Until msg is set, it prints a waiting line for the position, for example
                // position 3 gives "pos:3 wait" and a newline.
                return String.format("pos:%d wait \n", position)
            else
                return msg!!
        }
    }
}
