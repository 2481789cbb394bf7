/*
 * Provides the TopOn-backed AdService: it lazily creates and caches one app-open, interstitial and
 * reward service each, and builds a new loader object on every create call. init needs an app
 * context; it sets up the app-open manager when that context is an Application, then Stetho, TopOn
 * debug logging, integration checking, channels and SDK init, AdMob, and finally hands the config
 * to ServiceHub.
 */
package app.ads

import adcore.AppConfigSource
import adcore.ServiceHub
import adloader.AdLoader
import android.app.Application
import app.ads2.TopOnBannerAdLoader
import app.ads2.TopOnDialogAdLoader
import app.ads2.TopOnFlowAdLoader
import app.ads2.TopOnNativeBannerAdLoader
import app.ads2.TopOnVideoFlowAdLoader
import app.host.HostBridge
import appopen.AppOpenAdService
import com.anythink.core.api.ATSDK
import com.facebook.stetho.Stetho
import com.google.android.gms.ads.MobileAds
import com.dralavo.ad.AdService
import com.dralavo.toponads.util.NativeAdManager
import com.dralavo.toponads.util.TopOnAppOpenManager
import interstitial.InterstitialAdService

class TopOnAdService : AdService {

    companion object

    /**
     * Filled by appOpenAdService on its first call; as a public field, assigning it beforehand
     * replaces the instance that call returns.
     */
    @JvmField
    var appOpenService: AppOpenAdService? = null

    fun createAppOpenService(): AppOpenAdService {
        return AppOpenAdServiceImpl()
    }

    override fun appOpenAdService(): AppOpenAdService? {
        return appOpenService ?: createAppOpenService().also { appOpenService = it }
    }

    @JvmField
    var interstitialService: InterstitialAdService? = null

    fun createInterstitialService(): InterstitialAdService {
        return InterstitialAdServiceImpl()
    }

    override fun interstitialAdService(): InterstitialAdService? {
        return interstitialService ?: createInterstitialService().also { interstitialService = it }
    }

    @JvmField
    var rewardService: HostBridge? = null

    fun createRewardService(): HostBridge {
        return RewardAdServiceImpl()
    }

    override fun rewardAdService(): HostBridge? {
        return rewardService ?: createRewardService().also { rewardService = it }
    }

    override fun isNativeAdsAvailable(): Boolean {
        return NativeAdManager.instance.isAvailable("")
    }

    override fun preLoadNativeAd(adId: String) {
        NativeAdManager.instance.preload(adId)
    }

    /**
     * Each create call returns a new loader, unlike the three cached services above.
     */
    override fun createBannerAdLoader(): AdLoader {
        return TopOnBannerAdLoader()
    }

    override fun createNativeBannerUnifiedAdLoader(): AdLoader {
        return TopOnNativeBannerAdLoader()
    }

    override fun createFlowNativeUnifiedViewLoader(): AdLoader {
        return TopOnFlowAdLoader()
    }

    override fun createVideoFlowNativeUnifiedAdLoader(): AdLoader {
        return TopOnVideoFlowAdLoader()
    }

    override fun createDialogNativeUnifiedAdLoader(): AdLoader {
        return TopOnDialogAdLoader()
    }

    override fun init(config: AppConfigSource, menuHubDocument: Boolean?) {
        // Returns before any SDK setup when the config has no app context, so nothing below runs.
        config.appContext ?: return

        config.appContext.let { context ->
            // 初始化TopOn App Open广告
            if (context is Application) {
                // A non-Application context skips only the app-open manager setup; the rest of
                // init still runs.
                TopOnAppOpenManager.Companion.manager().init(context)
            }
        }

        val context = config.appContext ?: return

        Stetho.initializeWithDefaults(context)

        // Null leaves TopOn's network debug logging untouched; true or false sets it explicitly.
        if (menuHubDocument != null) {
            ATSDK.setNetworkLogDebug(menuHubDocument)
        }

        ATSDK.integrationChecking(context)

        //初始化渠道统计的代码。
        ATSDK.setChannel("buigo")
        ATSDK.setSubChannel("buigoSub")

        //TopOn初始化sdk接口
        ATSDK.init(context, config.appId, config.appKey) // 外部传入

        // Admob init.
        MobileAds.initialize(context)

        // Runs last, after the SDKs have been initialized with this config.
        ServiceHub.instance.setup(config)
    }
}
