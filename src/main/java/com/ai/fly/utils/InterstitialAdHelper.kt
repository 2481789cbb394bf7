package com.ai.fly.utils

import adservice.AdServiceProvider
import android.app.Activity
import interstitial.InterstitialAdService
import interstitial.InterstitialListener

/**
 * Interstitial calls on the app's ad service; each does nothing while there is no ad service.
 */
object InterstitialAdHelper {

    private val service: InterstitialAdService?
        get() = AdServiceProvider.getInstance().getAdService()?.interstitialAdService()

    @JvmStatic
    fun isInterstitialReady(adId: String): Boolean = service?.isReady(adId) == true

    @JvmStatic
    fun isLoaded(adId: String): Boolean = isInterstitialReady(adId)

    @JvmStatic
    fun loadInterstitial(adId: String) {
        service?.load(adId, null)
    }

    /**
     * Starts a load unless an ad of this id is ready; [listener] gets the events of that load.
     */
    @JvmStatic
    fun loadInterstitialIfNotReady(adId: String, listener: InterstitialListener?) {
        val service = service ?: return
        if (!service.isReady(adId)) {
            service.load(adId, listener)
        }
    }

    @JvmStatic
    fun preload(adId: String, listener: InterstitialListener?) = loadInterstitialIfNotReady(adId, listener)

    @JvmStatic
    fun showInterstitial(activity: Activity?, adId: String?) {
        service?.show(activity, adId)
    }

    @JvmStatic
    fun show(activity: Activity?, adId: String?) = showInterstitial(activity, adId)
}
