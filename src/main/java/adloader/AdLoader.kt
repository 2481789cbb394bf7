package adloader

import android.content.Context
import android.view.View

/**
 * Makes one ad view and drives its life cycle. [createAdView] comes first; the other calls act on
 * the view it made.
 */
interface AdLoader {

    /**
     * [listener] gets true when an ad has been loaded into the view and false when none could be.
     */
    fun createAdView(context: Context, width: Int, height: Int, adId: String, listener: ((Boolean) -> Unit)?): View?

    fun loadAd()

    fun pause()

    fun resume()

    fun destroy()
}
