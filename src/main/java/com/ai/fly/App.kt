package com.ai.fly

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import app.log.initLogging
import app.log.installLogger
import com.ai.fly.base.BaseApplication
import com.ai.fly.base.statistic.FirebaseEventReporter
import com.ai.fly.utils.AppConfig2
import com.ai.fly.utils.AppConfigUtils
import com.belviren.hiidostatis.api.HiidoSDK
import com.belviren.hiidostatis.api.SdkSettings
import com.dralavo.config.ConfigManager
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.service.AppConfigServiceImpl
import listener.OnStatisListener
import session.UserSession
import statistics.StatisticsManager
import tv.athena.config.manager.AppConfig
import tv.athena.core.axis.Axis
import tv.athena.http.api.IHttpService
import tv.athena.util.ChannelUtils
import tv.athena.util.RuntimeInfo

/**
 * The app's Application: [BaseApplication] plus the start-up set-up that the shared code reads.
 */
class App : BaseApplication() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        val debuggable = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        RuntimeInfo.setAppContext(this)
            .setPackageName(packageName)
            .setProcessName(if (Build.VERSION.SDK_INT >= 28) Application.getProcessName() else packageName)
            .setDebuggable(debuggable)
        BasicConfig.getInstance().appContext = this
        BasicConfig.getInstance().isDebuggable = debuggable
    }

    override fun onCreate() {
        // Logs reach logcat from here on; initLogging then moves them to the log files.
        installLogger(this)
        super.onCreate()
        initLogging(this)
        StatisticsManager.getInstance().addReporter(this, FirebaseEventReporter(this))
        // The Hiido statistics SDK: its start (SdkInitTask), then each activity as a page it records.
        HiidoSDK.instance().appStartLaunchWithAppKey(this,
            SdkSettings(getString(R.string.hiido_appkey), ChannelUtils.getChannel(this), AppConfig2.getVersionName()),
            OnStatisListener { UserSession.getUid() })
        HiidoSDK.instance().registerActivityLifecycleMonitor(this)
        // The HTTP client (as FileTransferProcess applies it in its process), then the server
        // config over it; ConfigManager reads that config through AppConfigServiceImpl.
        Axis.getService(IHttpService::class.java)?.config()?.apply()
        AppConfig.init(CONFIG_BSS_CODE, CONFIG_SERVER_URL)
        ConfigManager.init(AppConfigServiceImpl())
        // The push and ad settings of the server config, now and on each change.
        AppConfigUtils.registerPushRegTypeListener()
        AppConfigUtils.registerPushUploadListener()
        AppConfigUtils.registerPushCustomHostListener()
        AppConfigUtils.registerAdPlatformListener()
    }

    companion object {
        /** The app's business on the config server and the server (app.server.url may redirect it). */
        const val CONFIG_BSS_CODE = "mvmaker"
        const val CONFIG_SERVER_URL = "https://config.example"
    }
}
