/*
 * Receives Facebook banner ad callbacks and passes each one to AdListenerBase, and also writes
 * load errors to AdLogger.
 */
package com.dralavo.overseaads.widget

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import lib.ads.support.AdLogger
import lib.ads.support.AdListenerBase

/**
 * FB banner 广告监听
 */
class FbBannerAdListener : AdListenerBase() {

    override fun onAdClicked(ad: Ad?) {
        super.onAdClicked(ad)
    }

    override fun onLoggingImpression(ad: Ad?) {
        super.onLoggingImpression(ad)
    }

    override fun onAdLoaded(ad: Ad?) {
        super.onAdLoaded(ad)
    }

    override fun onError(ad: Ad?, adError: AdError?) {
        super.onError(ad, adError)
        // If ad or adError is null, the ?. calls put the text null into the log line instead of
        // throwing.
        AdLogger.log("FbBannerAdListener", "onError---ad--" + ad?.placementId + "---errorMsg---" + adError?.errorMessage)
    }

}
