package adloader

import android.content.Context
import android.view.View

/**
 * Makes one ad view and drives its life cycle. [createAdView] comes first; the other calls act on
 * the view it made.
 */
interface AdLoader {

    /**
     * [width] x [height] px of the ad media; non-positive (the default) leaves the media its own
     * size. [listener] gets true when an ad has been loaded into the view and false when none could be.
     */
    fun createAdView(context: Context, width: Int = -1, height: Int = -1, adId: String, listener: ((Boolean) -> Unit)? = null): View?

    fun loadAd()

    fun pause()

    fun resume()

    fun destroy()
}
