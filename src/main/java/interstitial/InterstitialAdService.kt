package interstitial

import android.app.Activity

/**
 * Interstitial ads, by ad id. The methods with defaults are the other names callers use for the
 * same calls.
 */
interface InterstitialAdService {

    fun isReady(adId: String): Boolean

    fun show(activity: Activity?, adId: String?)

    fun load(adId: String, listener: InterstitialListener?)

    fun preload(adId: String)

    fun isAdReady(adId: String): Boolean = isReady(adId)

    fun isAdAvailable(adId: String): Boolean = isReady(adId)

    fun showAd(activity: Activity?, adId: String?) = show(activity, adId)

    fun loadAd(adId: String, listener: InterstitialAdListener?) {
        load(adId, listener?.let { ListenerAdapter(it) })
    }

    /** Passes the events of [load] on to an [InterstitialAdListener]. */
    private class ListenerAdapter(private val listener: InterstitialAdListener) : InterstitialListener {

        override fun onLoadFailed(adId: String?, errorCode: String, errorMessage: String?) {
            listener.onAdLoadFailed(adId, errorCode)
            listener.onAdFailed(adId, errorCode, errorMessage)
        }

        override fun onAdShowFailed(adId: String?, errorCode: String) {
            listener.onAdFailed(adId, errorCode)
        }

        // The platform does not name the network that filled the ad, so the source is empty.
        override fun onAdLoaded(adId: String?) {
            listener.onAdLoaded(adId, "", null)
        }

        override fun onAdShown(adId: String?) {
            listener.onAdShown(adId)
        }

        override fun onAdClosed(adId: String?) {
            listener.onAdClosed(adId)
        }
    }
}
