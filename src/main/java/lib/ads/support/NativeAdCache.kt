package lib.ads.support

import com.google.android.gms.ads.nativead.NativeAd
import java.util.concurrent.ConcurrentHashMap

/**
 * AdMob native ads kept across the views of one ad unit: the last ad loaded for it, an ad that
 * loaded while its view was not on screen (pending, for the next view of the unit to show), and
 * the result of the last load (925 loaded, -925 failed). Each method name is one the views use.
 */
object NativeAdCache {

    const val LOADED = 925

    private val loaded = ConcurrentHashMap<String, NativeAd>()
    private val pending = ConcurrentHashMap<String, NativeAd>()
    private val loadState = ConcurrentHashMap<String, Int>()

    // The last loaded ad.

    fun putAd(adId: String?, ad: NativeAd) {
        adId?.let { loaded[it] = ad }
    }

    fun cacheAd(adId: String?, ad: NativeAd) = putAd(adId, ad)

    fun putLoadedAd(adId: String?, ad: NativeAd) = putAd(adId, ad)

    fun getAd(adId: String?): NativeAd? = adId?.let { loaded[it] }

    fun getCachedAd(adId: String?): NativeAd? = getAd(adId)

    // The pending ad.

    fun putPendingAd(adId: String?, ad: NativeAd) {
        adId?.let { pending[it] = ad }
    }

    fun cachePendingAd(adId: String?, ad: NativeAd) = putPendingAd(adId, ad)

    fun putCachedAd(adId: String?, ad: NativeAd) = putPendingAd(adId, ad)

    fun getPendingAd(adId: String?): NativeAd? = adId?.let { pending[it] }

    /** Returns the pending ad and removes it. */
    fun takeCachedAd(adId: String?): NativeAd? = adId?.let { pending.remove(it) }

    // The result of the last load.

    fun setAdStatus(adId: String?, state: Int) {
        adId?.let { loadState[it] = state }
    }

    fun setLoadResult(adId: String?, state: Int) = setAdStatus(adId, state)

    fun setLoadState(adId: String?, state: Int) = setAdStatus(adId, state)

    fun updateLoadState(adId: String?, state: Int) = setAdStatus(adId, state)

    /** True unless the last load of the unit succeeded. */
    fun needsReload(adId: String?): Boolean = adId == null || loadState[adId] != LOADED
}
