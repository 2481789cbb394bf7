package da

import android.content.Context

/**
 * What the host app tells the push module about itself (see app.runtime.PushConfig, which forwards
 * to one). envType is the push mode: 1 uploads no show/click to the push SDK's statistics, 0 tells
 * the [navigator] nothing, 2 does both.
 */
interface AppContextProvider {
    val appConfig: AppConfig?
    val platformId: Int
    val packageName: String?
    val channelId: Int
    val versionCode: Int
    val isDebug: Boolean
    val envType: Int
    val context: Context?
    val deviceInfo: DeviceInfo?
    val userInfo: UserInfo?
    val token: String?
    val isLoggedIn: Boolean
    val networkState: NetworkState?
    val locale: AppLocale?
    val theme: AppTheme?
    val storage: AppStorage?
    val navigator: PushEventListener?
    /** The logo of the big-picture notification. */
    val logoResId: Int
    /** Whether a lock-screen push of showType 2 may show now; without one it is kept for later. */
    val pushFilter: PushFilter?
}

/** The host's settings, devices, user, network, locale, theme and storage: nothing of them is read yet. */
interface AppConfig
interface DeviceInfo
interface UserInfo
interface NetworkState
interface AppLocale
interface AppTheme
interface AppStorage
