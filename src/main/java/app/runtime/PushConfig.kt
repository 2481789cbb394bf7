/*
 * Gives app-wide settings and services to push code through one AppContextProvider object that
 * forwards each property to a replaceable delegate. Until setDelegate installs a provider, or
 * after it is given null, every property reads as null, 0 or false. setDelegate also hands the
 * provider's context to RuntimeContext.init. Writing the public delegate field directly skips that
 * step.
 */
package app.runtime

import android.content.Context
import com.dralavo.commonutil.system.RuntimeContext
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

object PushConfig : AppContextProvider {
    @JvmField
    var delegate: AppContextProvider? = null
    override val appConfig: AppConfig?
        get() = delegate?.appConfig
    override val platformId: Int
        get() = delegate?.platformId ?: 0
    override val packageName: String?
        get() = delegate?.packageName
    override val channelId: Int
        get() = delegate?.channelId ?: 0
    override val versionCode: Int
        get() = delegate?.versionCode ?: 0
    override val isDebug: Boolean
        get() = delegate?.isDebug ?: false
    override val envType: Int
        get() = delegate?.envType ?: 0
    override val context: Context?
        get() = delegate?.context
    override val deviceInfo: DeviceInfo?
        get() = delegate?.deviceInfo
    override val userInfo: UserInfo?
        get() = delegate?.userInfo
    override val token: String?
        get() = delegate?.token
    /**
     * A missing delegate and a null answer both count as logged out.
     */
    override val isLoggedIn: Boolean
        get() = delegate?.isLoggedIn == true
    override val networkState: NetworkState?
        get() = delegate?.networkState
    override val locale: AppLocale?
        get() = delegate?.locale
    override val theme: AppTheme?
        get() = delegate?.theme
    override val storage: AppStorage?
        get() = delegate?.storage
    override val navigator: PushEventListener?
        get() = delegate?.navigator
    override val logoResId: Int
        get() = delegate?.logoResId ?: 0
    override val pushFilter: PushFilter?
        get() = delegate?.pushFilter

    /**
     * RuntimeContext.init runs before the delegate changes. A null provider passes a null context
     * to it and then clears the delegate.
     */
    fun setDelegate(provider: AppContextProvider?) {
        RuntimeContext.init(provider?.context)
        delegate = provider
    }
}
