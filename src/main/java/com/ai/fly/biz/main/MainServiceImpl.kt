package com.ai.fly.biz.main

import android.content.Context
import app.video.VideoChannelHelper
import com.ai.fly.main.MainService
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.log.Logger
import com.obdelia.webview.api.IWebViewService
import profile.CachedProfile
import tv.athena.core.axis.Axis
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipFile

/** MainService: opens the main screen with an action or link, and the screens reached from it. */
class MainServiceImpl : MainService {

    /** Opens the main screen; [from] (an action URL or link) is handed to it as its "action". */
    override fun start(context: Context, from: String?) {
        MainActivity.launch(context, from ?: "")
    }

    /** When the installed APK was built: the time of its classes.dex; empty when it cannot be read. */
    override fun getBuildTime(): String {
        val apk = RuntimeContext.getApplicationContext().applicationInfo?.sourceDir ?: return ""
        if (!File(apk).isFile) return ""
        return try {
            ZipFile(apk).use { zip ->
                val time = zip.getEntry("classes.dex")?.time ?: return ""
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(time))
            }
        } catch (e: Exception) {
            ""
        }
    }

    override fun getSimpleUserProfile(): CachedProfile? = UserProfileCache.loadSimpleProfile()

    override fun toRecordActivity(from: Context) {
        Logger.info(TAG, "no record screen in this app")
    }

    override fun toJssdkWebView(from: Context, jssdk: String) {
        Axis.getService(IWebViewService::class.java)?.toJSSupportedWebView(from, jssdk, null, 0, false, true, false, false, false, -1, 0, 0)
    }

    override fun toLuLuChatChannelList(from: Context, channelId: Long, role: String) {
        VideoChannelHelper.launchWithTitle(from, channelId, role)
    }

    override fun toLuLuChatPlayVideo(from: Context, roomIdVideoId: Long) {
        VideoChannelHelper.launch(from, roomIdVideoId)
    }

    companion object {
        private const val TAG = "MainServiceImpl"
    }
}
