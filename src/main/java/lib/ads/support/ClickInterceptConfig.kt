package lib.ads.support

import com.google.android.gms.ads.nativead.NativeAd

/**
 * Which native ads let the views inside their media area take clicks. AdMob's own ads do; ads
 * that AdMob mediates from other networks, and Facebook's ads, take clicks only on their asset
 * views, so the media area stops touches for its children.
 */
object ClickInterceptConfig {

    private const val ADMOB_ADAPTER = "AdMobAdapter"

    /** Whether AdMob itself served the ad (not a mediated network). */
    fun isAdmob(nativeAd: NativeAd?): Boolean =
        nativeAd?.responseInfo?.mediationAdapterClassName?.contains(ADMOB_ADAPTER) == true

    fun shouldIntercept(nativeAd: NativeAd?): Boolean = isAdmob(nativeAd)

    fun isClickAllowed(nativeAd: NativeAd?): Boolean = isAdmob(nativeAd)

    /** Whether the children of a Facebook ad's media area take clicks: they do not. */
    fun isEnabled(): Boolean = false

    fun isChildClickEnabled(): Boolean = isEnabled()
}
