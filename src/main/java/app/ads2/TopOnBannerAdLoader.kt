/*
 * Adapts a TopOnBannerWrapperAdView to AdLoader: createAdView builds and keeps the view, and the
 * other calls forward to it, doing nothing before it exists.
 */
package app.ads2

import android.content.Context
import android.view.View
import adloader.AdLoader
import com.dralavo.toponads.widget.TopOnBannerWrapperAdView

class TopOnBannerAdLoader : AdLoader {

    private var bannerView: TopOnBannerWrapperAdView? = null

    /**
     * Width, height and listener are unused here, and each call replaces the kept view.
     */
    override fun createAdView(context: Context, width: Int, height: Int, adId: String, listener: ((Boolean) -> Unit)?): View? {
        bannerView = TopOnBannerWrapperAdView(context, adId)
        return bannerView
    }

    override fun loadAd() {
        bannerView?.loadAd()
    }

    override fun pause() {
        bannerView?.pause()
    }

    override fun resume() {
        bannerView?.resume()
    }

    override fun destroy() {
        bannerView?.destroy()
    }
}
