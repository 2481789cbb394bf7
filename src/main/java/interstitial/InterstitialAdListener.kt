package interstitial

/**
 * The listener of InterstitialAdService.loadAd. Callers override only the events they need, so
 * every event has an empty default. A failed load comes as [onAdLoadFailed] and as the two
 * [onAdFailed] forms; a failed show comes as [onAdFailed] only.
 */
interface InterstitialAdListener {

    fun onAdLoaded(adId: String?, adSource: String, message: String?) {}

    fun onAdLoadFailed(adId: String?, errorCode: String) {}

    fun onAdFailed(adId: String?, errorCode: String, errorMessage: String?) {
        onAdFailed(adId, errorCode)
    }

    fun onAdFailed(adId: String?, errorCode: String) {}

    fun onAdShown(adId: String?) {}

    fun onAdClicked(adId: String?) {}

    fun onAdClosed(adId: String?) {}
}
