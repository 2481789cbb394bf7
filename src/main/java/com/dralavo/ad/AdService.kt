package com.dralavo.ad

import adcore.AppConfigSource
import adloader.AdLoader
import app.host.HostBridge
import appopen.AppOpenAdService
import interstitial.InterstitialAdService

/**
 * The ad services and view loaders of one ad platform (TopOnAdService).
 */
interface AdService {

    /**
     * [networkLogDebug] turns the platform's network log on or off; null leaves it as it is.
     */
    fun init(config: AppConfigSource, networkLogDebug: Boolean?)

    fun appOpenAdService(): AppOpenAdService?

    fun interstitialAdService(): InterstitialAdService?

    /**
     * Rewarded ads, behind the HostBridge interface (see RewardAdManager for its calls).
     */
    fun rewardAdService(): HostBridge?

    fun isNativeAdsAvailable(): Boolean

    fun preLoadNativeAd(adId: String)

    fun createBannerAdLoader(): AdLoader?

    fun createNativeBannerUnifiedAdLoader(): AdLoader?

    fun createFlowNativeUnifiedViewLoader(): AdLoader?

    fun createVideoFlowNativeUnifiedAdLoader(): AdLoader?

    fun createDialogNativeUnifiedAdLoader(): AdLoader?
}
