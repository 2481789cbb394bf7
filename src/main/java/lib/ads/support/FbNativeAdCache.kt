package lib.ads.support

import com.facebook.ads.NativeAd
import java.util.concurrent.ConcurrentHashMap

/**
 * Facebook native ads kept across the views of one placement: the last ad loaded for it, an ad
 * kept for a view that was not on screen when it loaded (cached, shown by the next view or when
 * a load fails), and the result of the last load (925 loaded, -925 failed). Each method name is
 * one the views use.
 */
object FbNativeAdCache {

    private val loaded = ConcurrentHashMap<String, NativeAd>()
    private val cached = ConcurrentHashMap<String, NativeAd>()
    private val loadState = ConcurrentHashMap<String, Int>()

    // The last loaded ad.

    fun saveAd(adId: String, ad: NativeAd) {
        loaded[adId] = ad
    }

    fun cacheAd(adId: String, ad: NativeAd) = saveAd(adId, ad)

    fun putLoadedAd(adId: String, ad: NativeAd) = saveAd(adId, ad)

    fun getAd(adId: String): NativeAd? = loaded[adId]

    fun getPreloadedAd(adId: String): NativeAd? = getAd(adId)

    // The cached ad.

    fun saveCachedAd(adId: String, ad: NativeAd) {
        cached[adId] = ad
    }

    fun cacheAdById(adId: String, ad: NativeAd) = saveCachedAd(adId, ad)

    fun putCachedAd(adId: String, ad: NativeAd) = saveCachedAd(adId, ad)

    fun getCachedAd(adId: String): NativeAd? = cached[adId]

    // The result of the last load.

    fun setAdStatus(adId: String, state: Int) {
        loadState[adId] = state
    }

    fun setErrorCode(adId: String, state: Int) = setAdStatus(adId, state)

    fun reportLoadResult(adId: String, state: Int) = setAdStatus(adId, state)
}
