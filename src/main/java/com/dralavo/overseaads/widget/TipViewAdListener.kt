package com.dralavo.overseaads.widget

import android.view.View
import lib.ads.support.GpAdListenerAdapter

/**
 * Shows tipView over the banner from the first impression until the ad closes.
 */
class TipViewAdListener(adUnitId: String, private val bannerView: GpBannerWrapperAdView, private val tipView: View): GpAdListenerAdapter(adUnitId) {
    override fun onAdImpression() {
        super.onAdImpression()


        // Adding a view that already has a parent throws an IllegalStateException, so tipView
        // is only added when it is not attached yet.
        if (tipView.parent == null) {
            bannerView.addView(tipView)
        }
    }
    override fun onAdLoaded() {
        super.onAdLoaded()

    }

    override fun onAdClosed() {
        super.onAdClosed()

        bannerView.removeView(tipView)

    }

    override fun onAdClicked() {
        super.onAdClicked()

    }
}
