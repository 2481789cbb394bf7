package com.midaza.push

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import app.log2.LogFacade
import com.ai.fly.base.service.ReportService
import com.ai.fly.login.LoginService
import com.melvirex.vfly.PushService
import com.melvirex.vfly.bean.PushMessage
import com.melvirex.vfly.bean.ScreenPushMsg
import da.AppConfig
import da.AppContextProvider
import da.AppLocale
import da.AppStorage
import da.AppTheme
import da.DeviceInfo
import da.NetworkState
import da.PushEventListener
import da.PushFilter
import da.UserInfo
import io.reactivex.schedulers.Schedulers
import push.PushStatusType
import tv.athena.core.axis.Axis
import tv.athena.util.RuntimeInfo
import tv.athena.util.VersionUtils

/** The client's platform in a push status report. */
private const val PLATFORM_ANDROID = 2
/** Both the push SDK's statistics and the app's report server hear of each push (see da.AppContextProvider.envType). */
private const val PUSH_MODE_ALL = 2

/** The app as the push module sees it (app.runtime.PushConfig's delegate). */
internal class HostPushContext(override val context: Context) : AppContextProvider {
    override val appConfig: AppConfig? = null
    override val platformId: Int = PLATFORM_ANDROID
    override val packageName: String? = context.packageName
    override val channelId: Int = 0
    override val versionCode: Int = VersionUtils.getVersionCode(context).toInt()
    override val isDebug: Boolean = RuntimeInfo.debuggable
    override val envType: Int = PUSH_MODE_ALL
    override val deviceInfo: DeviceInfo? = null
    override val userInfo: UserInfo? = null
    override val token: String?
        get() = Axis.getService(PushService::class.java)?.getToken()
    override val isLoggedIn: Boolean
        get() = Axis.getService(LoginService::class.java)?.isLogin() == true
    override val networkState: NetworkState? = null
    override val locale: AppLocale? = null
    override val theme: AppTheme? = null
    override val storage: AppStorage? = null
    override val navigator: PushEventListener = ServerPushEvents
    override val logoResId: Int = R.drawable.push_logo
    /** A lock-screen push of showType 2 does not cover the app while the app is in use. */
    override val pushFilter: PushFilter = object : PushFilter {
        override val isAvailable: Boolean
            get() = !ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
    }
}

/** The states of a push the app's report server takes (ReportService.reportPushStatus). */
enum class PushStatus(private val code: Int) : PushStatusType {
    ACK(1), RECEIVE(2), CLICK(3), DISPLAY(4), DISMISS(5);

    override fun value(): Int = code
}

/** Tells the app's report server of each push the app got, showed, or that was closed or tapped. */
object ServerPushEvents : PushEventListener {
    override fun onAck(pushMessage: PushMessage) = report(pushMessage.pushId, PushStatus.ACK)

    override fun onReceive(pushMessage: PushMessage) = report(pushMessage.pushId, PushStatus.RECEIVE)

    override fun onDisplayed(pushMsg: ScreenPushMsg?) {
        pushMsg?.let { report(it.pushId, PushStatus.DISPLAY) }
    }

    override fun onDismissed(pushMsg: ScreenPushMsg?) {
        pushMsg?.let { report(it.pushId, PushStatus.DISMISS) }
    }

    fun report(pushId: Long, status: PushStatus) {
        Axis.getService(ReportService::class.java)?.reportPushStatus(pushId, PLATFORM_ANDROID, status)
            ?.subscribeOn(Schedulers.io())
            ?.subscribe({}, { LogFacade.error("ServerPushEvents", "push $pushId $status not reported", it) })
    }
}
