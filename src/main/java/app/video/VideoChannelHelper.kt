/*
 * Builds the option set for the video channel screen and opens it. Each launch builds a fresh
 * ChannelOption from the debug flag, CommonService, a cache directory and the device id, then
 * passes it with the user id to ChannelActivity.
 */
package app.video

import android.content.Context
import com.ai.fly.base.service.CommonService
import com.ai.fly.utils.AppConfig2
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.obdelia.luluchatchannel.service.ChannelOption
import com.yy.mobile.config.BasicConfig
import tv.athena.core.axis.Axis
import videochannel.ChannelActivity

/**
 * Shared factory for [ChannelOption] used when opening the video channel.
 */
object VideoChannelHelper {

    fun buildChannelOption(): ChannelOption {
        val channelOption = ChannelOption()
        channelOption.debug = BasicConfig.getInstance().isDebuggable
        val service = Axis.getService(CommonService::class.java)
        // If CommonService is not available, version and country fall back to empty strings rather
        // than failing.
        channelOption.version = service?.version ?: ""
        channelOption.country = service?.country ?: ""
        channelOption.agent = "mvbit"
        channelOption.cacheDir =
            AppCacheFileUtil.getCacheDir("ch_video")?.absolutePath ?: ""
        channelOption.gpDeepLink = "https://go.onelink.me/ONELINK_TEMPLATE_ID/LINK_ID"
        channelOption.deviceId = AppConfig2.getDeviceId()
        // A class reference is passed here, not a StatisticsReporter instance.
        channelOption.statisticClass = StatisticsReporter::class.java
        return channelOption
    }

    fun launch(context: Context, userId: Long) {
        ChannelActivity.start(context, userId, buildChannelOption())
    }

    /**
     * Works like launch but also passes a title; note that startWithTitle takes the title before
     * userId.
     */
    fun launchWithTitle(context: Context, userId: Long, title: String) {
        ChannelActivity.startWithTitle(context, title, userId, buildChannelOption())
    }
}
