/*
 * Adapts a TopOnNativeBannerUnifiedView to AdLoader: createAdView builds and keeps it, and loadAd,
 * pause, resume and destroy forward to it, doing nothing before then.
 */
package app.ads2

import android.content.Context
import android.view.View
import adloader.AdLoader
import com.dralavo.toponads.widget.TopOnNativeBannerUnifiedView

class TopOnNativeBannerAdLoader : AdLoader {

    private var nativeBannerView: TopOnNativeBannerUnifiedView? = null

    /**
     * The listener is unused; width and height go to the view, and each call replaces it.
     */
    override fun createAdView(context: Context, width: Int, height: Int, adId: String, listener: ((Boolean) -> Unit)?): View? {
        nativeBannerView = TopOnNativeBannerUnifiedView(context, width, height, adId)
        return nativeBannerView
    }

    override fun loadAd() {
        nativeBannerView?.loadAd()
    }

    override fun pause() {
        nativeBannerView?.pause()
    }

    override fun resume() {
        nativeBannerView?.resume()
    }

    override fun destroy() {
        nativeBannerView?.destroy()
    }
}
