package lib.ads.support

import android.content.Context
import android.view.View

/**
 * An ad view of the overseas ad views (Facebook and AdMob): it loads and shows its own ad.
 */
interface AdContainer {

    fun createAdView(context: Context, width: Int, height: Int, adId: String): View?

    fun loadAd()

    fun pause()

    fun resume()

    fun destroy()
}
