/*
 * Adapts a TopOnVideoFlowNativeUnifiedView to AdLoader; lifecycle calls forward to the kept view
 * and do nothing until createAdView builds it.
 */
package app.ads2

import android.content.Context
import android.view.View
import adloader.AdLoader
import com.dralavo.toponads.widget.TopOnVideoFlowNativeUnifiedView

class TopOnVideoFlowAdLoader : AdLoader {

    private var videoFlowView: TopOnVideoFlowNativeUnifiedView? = null

    /**
     * Width and height reach the view but the listener does not, and each call replaces the kept
     * view.
     */
    override fun createAdView(context: Context, width: Int, height: Int, adId: String, listener: ((Boolean) -> Unit)?): View? {
        videoFlowView = TopOnVideoFlowNativeUnifiedView(context, width, height, adId)
        return videoFlowView
    }

    override fun loadAd() {
        videoFlowView?.loadAd()
    }

    override fun pause() {
        videoFlowView?.pause()
    }

    override fun resume() {
        videoFlowView?.resume()
    }

    override fun destroy() {
        videoFlowView?.destroy()
    }
}
