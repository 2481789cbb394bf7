/*
 * Keeps one TopOn interstitial per ad id and relays its SDK events to an InterstitialListener.
 * load records the listener first, then creates or reuses the ad and starts a request. Each ad's
 * EventForwarder looks the listener up by id on every event, so a later load also takes over
 * events from earlier requests. isReady and show only act on ids that load has already created.
 */
package com.dralavo.toponads.util

import android.app.Activity
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitial
import com.anythink.interstitial.api.ATInterstitialListener
import com.dralavo.commonutil.system.RuntimeContext
import interstitial.InterstitialListener

/**
 * TopOn interstitials, one ATInterstitial per ad id. The events of an id go to the listener of
 * its latest load.
 */
class InterstitialAdManager private constructor() {

    private val ads = HashMap<String, ATInterstitial>()
    /**
     * A null value is kept as an entry, and it silences every event for that id until the next
     * load.
     */
    private val listeners = HashMap<String, InterstitialListener?>()

    fun load(adId: String, listener: InterstitialListener?) {
        // This is stored before ad.load() so that a load result arriving right away already finds
        // it.
        listeners[adId] = listener
        val ad = ads.getOrPut(adId) {
            ATInterstitial(RuntimeContext.getApplicationContext(), adId).apply {
                setAdListener(EventForwarder(adId))
            }
        }
        ad.load()
    }

    fun isReady(adId: String): Boolean = ads[adId]?.isAdReady == true

    /**
     * Does nothing without an activity or for an id that was never loaded.
     */
    fun show(activity: Activity?, adId: String?) {
        activity ?: return
        // A null id or an id never passed to load returns here without showing anything.
        val ad = adId?.let { ads[it] } ?: return
        ad.show(activity)
    }

    private inner class EventForwarder(private val adId: String) : ATInterstitialListener {

        /**
         * This is a getter, not a stored field, so each event reads whatever listener the map
         * holds at that moment.
         */
        private val listener: InterstitialListener?
            get() = listeners[adId]

        override fun onInterstitialAdLoaded() {
            listener?.onAdLoaded(adId)
        }

        override fun onInterstitialAdLoadFail(adError: AdError) {
            listener?.onLoadFailed(adId, adError.code, adError.desc)
        }

        /**
         * Clicks and the video start and end events are not passed on.
         */
        override fun onInterstitialAdClicked(adInfo: ATAdInfo) {
        }

        override fun onInterstitialAdShow(adInfo: ATAdInfo) {
            listener?.onAdShown(adId)
        }

        override fun onInterstitialAdClose(adInfo: ATAdInfo) {
            listener?.onAdClosed(adId)
        }

        override fun onInterstitialAdVideoStart(adInfo: ATAdInfo) {
        }

        override fun onInterstitialAdVideoEnd(adInfo: ATAdInfo) {
        }

        /**
         * A video error is reported as a show failure, with the code but no description.
         */
        override fun onInterstitialAdVideoError(adError: AdError) {
            listener?.onAdShowFailed(adId, adError.code)
        }
    }

    companion object {
        @JvmStatic
        val instance: InterstitialAdManager by lazy { InterstitialAdManager() }
    }
}
