/*
 * Passes interstitial ad calls through to the shared InterstitialAdManager; a load also reports
 * the ad id to AdTracker, and preload does nothing.
 */
package app.ads

import adtrack.AdTracker
import android.app.Activity
import com.dralavo.toponads.util.InterstitialAdManager
import interstitial.InterstitialAdService
import interstitial.InterstitialListener

class InterstitialAdServiceImpl : InterstitialAdService {

    override fun isReady(adId: String): Boolean {
        return InterstitialAdManager.instance.isReady(adId)
    }

    override fun show(activity: Activity?, adId: String?) {
        InterstitialAdManager.instance.show(activity, adId)
    }

    override fun load(adId: String, listener: InterstitialListener?) {
        InterstitialAdManager.instance.load(adId, listener)

        // Reported on every load call, whatever the listener later receives.
        AdTracker.instance.report(adId)
    }

    override fun preload(adId: String) {
    }
}
