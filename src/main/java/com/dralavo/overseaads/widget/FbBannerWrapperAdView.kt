/*
 * Wraps a fixed-height Facebook banner AdView in a FrameLayout. The ad request starts either from
 * loadAd or from the first global layout pass. Two flags connect these paths: loadAd requests
 * directly only after layout has completed. Before that, it only preloads and leaves the request
 * to the one-shot layout listener. Each request attaches a new FbBannerAdListener, which logs
 * failures.
 */
package com.dralavo.overseaads.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import lib.ads.support.AdContainer
import lib.ads.support.AdPreloader

/**
 * @des:  广告视图封装类Banner
 */
class FbBannerWrapperAdView(context: Context,
                            attrs: AttributeSet?,
                            defStyleAttr: Int,
                            private val adId: String?) : FrameLayout(context, attrs, defStyleAttr), AdContainer {

    private val adView: AdView
    private val ctx: Context = context

    /**
     * Set true only when loadAd itself issued the request, and read by the layout listener.
     */
    private var adHasLoaded = false
    /**
     * Becomes true on the first global layout and then stays true; it decides whether loadAd may
     * request immediately.
     */
    private var initialLayoutComplete = false

    private val adSize: AdSize
        get() = AdSize.BANNER_HEIGHT_50

    init {
        removeAllViews()
        adView = AdView(context, adId, adSize)
        addView(adView)
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself first so it runs once, and later layout passes never
                // issue more requests.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Request the ad after the first layout pass if loadAd has not already done so.
                if (!initialLayoutComplete) {
                    initialLayoutComplete = true
                    if (!adHasLoaded) {
                        requestAd()
                    }
                }
            }
        })
    }

    constructor(context: Context, adId: String?) : this(context, null, 0, adId)

    constructor(context: Context) : this(context, null)

    /**
     * 加载广告
     */
    fun requestAd() {
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(FbBannerAdListener()).build())
    }

    override fun createAdView(context: Context, width: Int, height: Int, adId: String): View? {
        return null
    }

    /**
     * 销毁广告
     */
    override fun destroy() {
        adView?.destroy()
    }

    override fun pause() {

    }

    override fun resume() {
    }

    /**
     * 预加载并请求广告
     */
    override fun loadAd() {
        if (adId == null) {
            adHasLoaded = false
            return
        }
        AdPreloader.preload(adId)
        // Example: loadAd called before layout only preloads, and the first layout pass then calls
        // requestAd once.
        if (initialLayoutComplete) {
            requestAd()
            adHasLoaded = true
        } else {
            adHasLoaded = false
        }
    }

}
