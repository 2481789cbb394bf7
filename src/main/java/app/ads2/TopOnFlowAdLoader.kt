/*
 * Adapts a TopOnFlowNativeUnifiedView to AdLoader, logging through AdLogForwarder when the view is
 * made and when a load is asked for.
 */
package app.ads2

import android.content.Context
import android.view.View
import adloader.AdLoader
import app.ads.AdLogForwarder
import com.dralavo.toponads.widget.TopOnFlowNativeUnifiedView

class TopOnFlowAdLoader : AdLoader {

    private var flowView: TopOnFlowNativeUnifiedView? = null

    override fun createAdView(context: Context, width: Int, height: Int, adId: String, listener: ((Boolean) -> Unit)?): View? {
        // The listener passes through to the view, and a new call replaces the kept view.
        flowView = TopOnFlowNativeUnifiedView(context, width, height, adId, listener)
        AdLogForwarder.info("TopOnFlowNativeAdLoader", "createAdView == $this loadAd,  nativeFlow $flowView")
        return flowView
    }

    override fun loadAd() {
        flowView?.loadAd()
        // Logged after the request, so the message is written even when no view exists yet.
        AdLogForwarder.info("TopOnFlowNativeAdLoader", "loadAd == $this loadAd,  nativeFlow $flowView")
    }

    override fun pause() {
        flowView?.pause()
    }

    override fun resume() {
        flowView?.resume()
    }

    override fun destroy() {
        flowView?.destroy()
    }

    companion object
}
