package com.ai.fly.pay

import android.app.Activity

/** The app's interstitial ads, by ad id, for screens outside the ad module (found through Axis). */
interface AppAdService {

    /** Loads the interstitial of adId, to show later. */
    fun loadInterstitialAd(activity: Activity, adId: String?)

    /** Shows the loaded interstitial of adId; loadNext loads the next one after it. */
    fun showInterstitialAd(activity: Activity, adId: String?, loadNext: Boolean)
}
