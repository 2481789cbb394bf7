/*
 * Turns interstitial load results into one Boolean callback: false on load failure, true on load
 * success; other events are ignored.
 */
package app.ads

import interstitial.InterstitialListener

class InterstitialCallback : InterstitialListener {

    @JvmField
    var callback: ((Boolean) -> Unit)? = null

    override fun onLoadFailed(adId: String?, errorCode: String, errorMessage: String?) {
        callback?.invoke(false)
    }

    override fun onAdShowFailed(adId: String?, errorCode: String) {
    }

    override fun onAdLoaded(adId: String?) {
        // A load success with a null ad id does not fire the callback at all.
        adId ?: return
        callback?.invoke(true)
    }

    override fun onAdShown(adId: String?) {
    }

    override fun onAdClosed(adId: String?) {
    }
}
