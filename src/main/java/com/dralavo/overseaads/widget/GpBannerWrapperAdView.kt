/*
 * Wraps an AdMob banner AdView in a FrameLayout and loads it only once the view has a width,
 * because the adaptive size is computed from that width. A one-shot global layout listener marks
 * the first layout and then loads the banner for adId if adHasLoaded is false, which it is unless
 * loadAd ran after layout. loadAd loads at once when layout is done, otherwise it leaves loading
 * to that listener. Each load attaches a TipViewAdListener that adds a tip view on impression and
 * removes it on close; pause, resume and destroy go to the AdView.
 */
package com.dralavo.overseaads.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import lib.ads.support.AdContainer
import com.dralavo.commonutil.system.RuntimeContext
import lib.ads.support.AdPreloader
import lib.ads.support.DimensionUtil
import lib.ads.support.TipViewFactory

class GpBannerWrapperAdView(private val ctx: Context, attrs: AttributeSet?, defStyleAttr: Int, private val adId: String?): FrameLayout(ctx, attrs, defStyleAttr), AdContainer {
    /**
     * Set by loadAd to whether it could load at once; true keeps the layout listener from loading
     * again.
     */
    private var adHasLoaded: Boolean = false

    /**
     * Adaptive banner size for the width of this view.
     * If the ad hasn't been laid out, default to the full screen width.
     */
    private val adSize: AdSize
        get() {

            // With a display, its metrics are written into this object before density is read;
            // with no context, density falls back to 4f.
            val displayMetrics = RuntimeContext.getContext()?.applicationContext?.resources?.displayMetrics
            val density = displayMetrics?.let { display?.getMetrics(it); it.density } ?: 4f


            var adWidthPixels = width


            // If the ad hasn't been laid out, default to the full screen width
            if (adWidthPixels <= 0) {
                adWidthPixels = DimensionUtil.getScreenWidth()
            }

            if (density > 0) {
                // For example, 1080 px at density 2.75 gives 392 dp, after truncation.
                val adWidth = (adWidthPixels / density).toInt()
                return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ctx, adWidth)
            } else {
                // BANNER is used when the density is zero or negative.
                return AdSize.BANNER
            }
        }
    private var initialLayoutComplete = false
    /**
     * One AdView per wrapper, reused by every load.
     */
    private val adView: AdView = AdView(ctx)
    private var tipView: View? = null

    init {
        removeAllViews()

        tipView = TipViewFactory.create(ctx)

        addView(adView)



        // The width is not known until layout, so the ad is loaded
        // after the initial layout is complete.
        viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                // Runs once, since the listener removes itself first; a null adId loads nothing.
                override fun onGlobalLayout() {
                    // Remove the OnGlobalLayoutListener to ensure this code runs only once.
                    viewTreeObserver.removeOnGlobalLayoutListener(this)

                    when {
                        !initialLayoutComplete -> {
                            initialLayoutComplete = true

                            if (!adHasLoaded) {
                                adId?.let { loadBannerAd(it) }
                            }
                        }
                    }
                }
            })


    }

    /**
     * Passes no adId, so no banner is ever loaded.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, adId: String?) : this(context, null, 0, adId)

    fun loadBannerAd(adId: String?) {
        if (adId == null) {
            visibility = GONE
            return
        }


        // AdMob lets the size and unit id be set only once, so later calls reuse the first values
        // even for another adId.
        if (adView.adSize == null) {
            adView.adUnitId = adId
            adView.adSize = adSize
        }
        val adRequest = AdRequest.Builder().build()
        // Each load gets a new tip view and listener, replacing the earlier listener.
        val tipView = TipViewFactory.create(context)
        adView.adListener = TipViewAdListener(adId,this, tipView)
        adView.loadAd(adRequest)
    }



    /**
     * Always returns null; the banner is added in init instead.
     */
    override fun createAdView(context: Context, w: Int, h: Int, adId: String): View? {
        return null
    }

    override fun destroy() {
        adView.destroy()
    }

    /**
     * Called before the first layout, it leaves adHasLoaded false and the listener loads later;
     * called after, it loads now.
     */
    override fun loadAd() {
            val adId = adId
            if (adId == null) {
                adHasLoaded = false
                return
            }

            AdPreloader.markRequested(adId)
            adHasLoaded = initialLayoutComplete
            if (initialLayoutComplete) loadBannerAd(adId)
    }

    override fun pause() {
        adView.pause()
    }

    override fun resume() {
        adView.resume()
    }



    companion object {
        private const val ADMOB_AD_UNIT_ID = "ca-app-pub-3940256099942544/6300978111"

    }
}
