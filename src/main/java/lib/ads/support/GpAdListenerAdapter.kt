package lib.ads.support

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

/**
 * An AdMob ad listener that logs the events of [adUnitId]; subclasses add their own handling.
 */
open class GpAdListenerAdapter(private val adUnitId: String?) : AdListener() {

    override fun onAdLoaded() {
        AdLogger.log(TAG, "loaded $adUnitId")
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        AdLogger.log(TAG, "load failed $adUnitId: ${loadAdError.code} ${loadAdError.message}")
    }

    override fun onAdImpression() {
        AdLogger.log(TAG, "impression $adUnitId")
    }

    override fun onAdClicked() {
        AdLogger.log(TAG, "click $adUnitId")
    }

    override fun onAdClosed() {
        AdLogger.log(TAG, "closed $adUnitId")
    }

    /** The ad unit these events belong to. */
    fun getAdId(): String? = adUnitId

    private companion object {
        const val TAG = "GpAdListenerAdapter"
    }
}
