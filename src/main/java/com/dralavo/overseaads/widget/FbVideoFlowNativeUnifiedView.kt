/*
 * Shows one Facebook native ad for adId inside this FrameLayout. loadAd first shows a preloaded or
 * cached ad from FbNativeAdCache at once, then starts a fresh NativeAd request whose listener
 * inflates the result, stores it in the cache and reports the outcome. inflateAd builds the whole
 * layout each time: it releases the previous media view, inflates the layout, binds the ad's text
 * and registers the clickable views. The fields nativeAd, nativeAdMedia and adView are shared by
 * inflateAd, the request listener and destroy. attachToWindow follows the window attach callbacks
 * and decides whether a loaded ad is also kept in the cache.
 */
package com.dralavo.overseaads.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.dralavo.overseaads.R
import lib.ads.support.AdContainer
import lib.ads.support.AdPreloader
import lib.ads.support.AdLogger
import lib.ads.support.AdListenerAdapter
import lib.ads.support.ClickInterceptConfig
import lib.ads.support.FbNativeAdCache

internal class FbVideoFlowNativeUnifiedView(
    private val ctx: Context, attrs: AttributeSet?, defStyleAttr: Int,
    private val adId: String?
): FrameLayout(ctx, attrs, defStyleAttr), AdContainer

{
    // Media view of the most recently inflated layout; it is destroyed before the next inflation
    // and in destroy.
    private var nativeAdMedia: MediaView? = null
    // Ad of the latest loadAd request; onAdLoaded ignores callbacks for any other ad instance.
    private var nativeAd: NativeAd? = null

    // False while detached, which makes onAdLoaded also store the ad with putCachedAd.
    private var attachToWindow = false

    // Stays null until the first inflateAd; onError treats null as nothing shown yet.
    private var adView: NativeAdLayout? = null
    // -1 when the caller gives no media size.
    private var mediaViewWidthPx: Int = -1
    private var mediaViewHeightPx: Int = -1


    // A null ad hides the view. Otherwise this ad's earlier view registration is cleared, so the
    // same ad can be bound again to the new layout.
    private fun inflateAd(ad: NativeAd?) {
        if (ad == null) {
            visibility = GONE
            return
        }

        // Releases the old layout's media view before removeAllViews drops it.
        nativeAdMedia?.destroy()
        ad.unregisterView()

        removeAllViews()
        // Inflated with a null root, so the root's XML layout params are not applied and addView
        // gives it default FrameLayout params.
        adView =
            inflate(ctx, R.layout.ad_fb_video_flow_native_unified, null) as NativeAdLayout
        addView(adView)
        // A missing container leaves the AdOptionsView unattached, but a view of another type
        // under this id throws ClassCastException.
        val adChoicesContainer = adView?.findViewById(R.id.ad_choices_container) as LinearLayout?
        val adOptionsView: AdOptionsView? = AdOptionsView(getContext(), ad, adView)

        // Add the AdOptionsView
        adChoicesContainer?.removeAllViews()
        // The container is freshly inflated; clearing it removes any children it already holds,
        // and index 0 puts the options view first.
        adChoicesContainer?.addView(adOptionsView, 0)

        // Create native UI using the ad metadata.
        val nativeAdIcon: MediaView =
            adView!!.findViewById(R.id.native_ad_icon)
        // These lookups have no null checks, so the layout must contain each of these ids or
        // setting the text fails.
        val nativeAdTitle = adView!!.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdBody = adView!!.findViewById<TextView>(R.id.native_ad_body)
        // Kept in a field so the next inflateAd or destroy can release it.
        nativeAdMedia = adView!!.findViewById(R.id.native_ad_media)
        val nativeAdCallToAction =
            adView!!.findViewById<TextView>(R.id.native_ad_call_to_action)

        // Set text and title.
        nativeAdTitle.text = ad.advertiserName
        nativeAdBody.text = ad.adBodyText

        // Set the calltoaction text.
        nativeAdCallToAction.visibility = if (ad.hasCallToAction()) VISIBLE else INVISIBLE
        // INVISIBLE above keeps the button's space when the ad has no call to action; its text is
        // set either way.
        nativeAdCallToAction.text = ad.adCallToAction

        // Register the title, body, call to action, media and icon views as clickable.
        val clickableViews: MutableList<View>? = mutableListOf()
        clickableViews?.add(nativeAdTitle)
        clickableViews?.add(nativeAdBody)
        clickableViews?.add(nativeAdCallToAction)
        // The media view is registered only when the layout contains it.
        nativeAdMedia?.let { clickableViews?.add(it) }
        clickableViews?.add(nativeAdIcon)
        // Binds the ad to adView with its media and icon views; only the listed views start the
        // ad's click.
        ad.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews)


        // Made visible only after every view is bound.
        visibility = VISIBLE

        // When the config disables child clicks, the wrapper around the media area intercepts
        // every touch so its children get none.
        adView?.findViewById<GpClickInterceptOptLayout>(R.id.mediaAreaFlWrapper)?.childClickDisable(!ClickInterceptConfig.isChildClickEnabled())

        AdLogger.log(TAG, "VideoFlowNative inflateAd---ad--$adId")


    }


    // Has no adId, so loadAd returns at once and the view stays hidden.
    constructor(context: Context) : this(context, -1, -1, null)

    constructor(context: Context, mediaViewWidthPx: Int = -1, mediaViewHeightPx: Int = -1, adId: String?) :
        this(context, null, mediaViewWidthPx, mediaViewHeightPx, adId)

    // Full width, wrap-content height, and hidden until inflateAd has an ad to show.
    constructor(
        context: Context, attrs: AttributeSet?, mediaViewWidthPx: Int, mediaViewHeightPx: Int,
        adId: String?
    ) : this(context, attrs, 0, adId) {
        this.mediaViewWidthPx = mediaViewWidthPx
        this.mediaViewHeightPx = mediaViewHeightPx
        setLayoutParams(
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        visibility = GONE
    }

    // Always returns null; this container fills itself through inflateAd.
    override fun createAdView(context: Context, w: Int, h: Int, adId: String): View? {
        return null
    }

    // Shows the cached ad for adId, inflating a fresh layout when none exists yet. Nothing happens
    // when no ad is cached for adId.
    fun showCachedAd(adId: String?) {
        // A null adId hides the view.
        if (adId == null) {
            visibility = GONE
            return
        }

        val cachedNativeAd = FbNativeAdCache.getCachedAd(adId)

        if (cachedNativeAd == null) return
        inflateAd(cachedNativeAd)

        AdLogger.log(TAG, "VideoFlowNative showCacheAd---ad--$adId")

    }

    // Works on the ad of the latest request; an ad inflated from the cache is reached here only
    // through nativeAdMedia.
    override fun destroy() {
        nativeAdMedia?.destroy()
        nativeAd?.unregisterView()
        nativeAd?.destroy()
    }

    override fun pause() {

    }

    override fun resume() {

    }

    // The preloaded ad wins over the cached one. Either is shown at once, and the new request then
    // replaces that layout if it loads.
    override fun loadAd() {

        // Shadows the property; with no id nothing is requested and visibility stays as it was.
        val adId = adId ?: return
        AdPreloader.markRequested(adId)

        val ad = FbNativeAdCache.getPreloadedAd(adId)
        if (ad != null) {
            inflateAd(ad)
        } else {
            val cachedNativeAd = FbNativeAdCache.getCachedAd(adId)
            if (cachedNativeAd != null) {
                inflateAd(cachedNativeAd)

                AdLogger.log(TAG, "VideoFlowNative showCacheAd---ad--$adId")
            }
        }

        // A new instance each call; the listener below compares callbacks against this field.
        nativeAd = NativeAd(context, adId)

        val adListener = object : AdListenerAdapter() {
            override fun onLoggingImpression(ad: Ad?) {
                super.onLoggingImpression(ad)
            }

            override fun onError(ad: Ad?, error: AdError?) {
                super.onError(ad, error)

                AdLogger.log(
                    "FbNativeAdListener",
                    "VideoFlowNative onError---ad--${ad?.placementId}---errorMSg---${error?.errorMessage}"
                )

                // Hides only when nothing was inflated, so a preloaded or cached ad already on
                // screen stays.
                if (adView == null) visibility = GONE

                // On failure a view that shows no ad stays hidden unless a cached ad exists, which
                // showCachedAd can bring back. Otherwise the failure is reported with the negated result code.
                val cachedNativeAd = FbNativeAdCache.getCachedAd(adId)
                if (cachedNativeAd != null) {
                    showCachedAd(adId)
                } else {
                    FbNativeAdCache.reportLoadResult(adId, -925)
                }
            }

            override fun onAdClicked(ad: Ad?) {
                super.onAdClicked(ad)
            }


            override fun onAdLoaded(ad: Ad?) {
                super.onAdLoaded(ad)

                // If loadAd ran twice and the first request finishes later, its ad no longer
                // matches nativeAd and the view is hidden.
                if (nativeAd == null || nativeAd != ad) {
                    visibility = GONE
                    return
                }

                // An invalidated ad is not shown; the cached one is used instead when present.
                if (nativeAd!!.isAdInvalidated) {
                    visibility = GONE

                    if (FbNativeAdCache.getCachedAd(adId) != null) {
                        showCachedAd(adId)
                    }

                    return
                }

                // Inflated before caching, so the view shows the ad even while detached.
                inflateAd(nativeAd!!)

                val placementId = ad?.placementId
                if (placementId != null) {
                    // Stored by the ad's placementId, while putCachedAd below uses adId.
                    FbNativeAdCache.putLoadedAd(placementId, nativeAd!!)
                }

                // Keep the ad in the cache when this view cannot show it now.
                if (adView == null || !attachToWindow) {
                    FbNativeAdCache.putCachedAd(adId, nativeAd!!)
                }

                if (ad != null) {
                    FbNativeAdCache.reportLoadResult(adId, 925)
                }

                AdLogger.log(
                    "FbNativeAdListener",
                    "VideoFlowNative onAdLoaded---ad--${ad?.placementId}"
                )

            }
        }
        // Loading is asynchronous; the results arrive later through adListener.
        nativeAd?.loadAd(nativeAd?.buildLoadAdConfig()?.withAdListener(adListener)?.build())

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Read by onAdLoaded to decide whether to cache the loaded ad.
        attachToWindow = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attachToWindow = false
    }


    companion object {
        /**
         * Tag for AdLogger messages.
         */
        const val TAG = "FbVideoFlowNativeUnifiedView"
    }

}
