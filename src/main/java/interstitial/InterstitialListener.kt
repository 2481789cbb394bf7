package interstitial

/**
 * Events of an interstitial ad, as InterstitialAdService.load reports them.
 */
interface InterstitialListener {

    fun onLoadFailed(adId: String?, errorCode: String, errorMessage: String?)

    fun onAdShowFailed(adId: String?, errorCode: String)

    fun onAdLoaded(adId: String?)

    fun onAdShown(adId: String?)

    fun onAdClosed(adId: String?)
}
