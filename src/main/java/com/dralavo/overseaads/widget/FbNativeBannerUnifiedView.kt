/*
 * Shows a native banner ad from the com.facebook.ads SDK in a FrameLayout sized to screen width by
 * 60 dp, hidden until an ad is bound. loadAd shows any ad already in FbNativeAdCache, then
 * requests a new NativeAd. Its listener binds the result through inflateAd, which rebuilds the
 * child layout on each call. On a load error the cached fallback is shown if present, while an
 * invalidated ad only hides the view. attachToWindow, updated by the window callbacks, decides
 * whether a loaded ad is also kept as that fallback.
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
import lib.ads.support.DimensionUtil
import lib.ads.support.FbNativeAdCache

/**
 * F-B广告
 */
class FbNativeBannerUnifiedView : FrameLayout, AdContainer {

  companion object {
    const val TAG = "FbNativeBannerUnifiedView"
  }

  private val ctx: Context
  private var attachToWindow: Boolean = false

  /**
   * Every shorter constructor chains here, filling in a null ad ID, null attributes or style 0; a
   * view built without an ID never requests an ad.
   */
  constructor(ctx: Context) : this(ctx, null)

  constructor(
    ctx: Context,
    adId: String?
  ) : this(ctx, adId, null)

  constructor(
    ctx: Context,
    adId: String?,
    attrs: AttributeSet?
  ) : this(ctx, adId, attrs, 0)

  constructor(
    ctx: Context,
    adId: String?,
    attrs: AttributeSet?,
    defStyleAttr: Int
  ) : super(ctx, attrs, defStyleAttr) {
    this.adId = adId
    this.ctx = ctx
    // Fixed size: full screen width by 60 dp, both converted by DimensionUtil.
    layoutParams = ViewGroup.LayoutParams(DimensionUtil.screenWidth(), DimensionUtil.dp(60f))
    visibility = View.GONE
  }

  private var adView: NativeAdLayout? = null
  private val adId: String?
  private var nativeAd: NativeAd? = null
  private var nativeAdMedia: MediaView? = null
  /**
   * Binds an ad to a newly inflated banner layout, or hides the view when given null. Old children
   * are removed first, so each call replaces the previous display.
   */
  fun inflateAd(nativeAd: NativeAd?) {
    if (nativeAd == null) {
      visibility = View.GONE
      return
    }
    nativeAdMedia?.destroy()
    nativeAd.unregisterView()
    removeAllViews()
    adView = FrameLayout.inflate(
      ctx,
      R.layout.ad_fb_native_banner_unified,
      null
    ) as NativeAdLayout

    addView(adView)

    // Add the AdOptionsView
    val adChoicesContainer = adView?.findViewById<LinearLayout>(R.id.ad_choices_container)
    val adOptionsView = AdOptionsView(context, nativeAd, adView)
    adChoicesContainer?.removeAllViews()
    adChoicesContainer?.addView(adOptionsView, 0)

    val nativeAdIcon: MediaView = adView!!.findViewById(R.id.native_ad_icon)
    val nativeAdTitle: TextView = adView!!.findViewById(R.id.native_ad_title)
    // Filled from sponsoredTranslation below and registered as clickable like the other text
    // views.
    val nativeAdSubtitle: TextView =
      adView!!.findViewById<TextView>(R.id.native_ad_sponsoredLabel)
    val nativeAdCallToAction: TextView = adView!!.findViewById(R.id.native_ad_call_to_action)

    // Setting the Text
    nativeAdTitle.text = nativeAd.advertiserName
    nativeAdSubtitle.text = nativeAd.sponsoredTranslation
    nativeAdCallToAction.visibility =
      if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
    nativeAdCallToAction.text = nativeAd.adCallToAction

    // Create a list of clickable views
    val clickableViews: MutableList<View> = ArrayList()
    clickableViews.add(nativeAdTitle)
    clickableViews.add(nativeAdSubtitle)
    clickableViews.add(nativeAdCallToAction)
    clickableViews.add(nativeAdIcon)

    // Uses the three-argument overload with only the icon view, since this layout has no large
    // media view; the four views listed above receive clicks.
    nativeAd.registerViewForInteraction(
      adView,
      nativeAdIcon, clickableViews
    )

    visibility = View.VISIBLE

    // Child clicks are disabled when ClickInterceptConfig.isEnabled() is false; here the intercept
    // layout is looked up by clickOptView, and a missing view skips the call.
    val clickInterceptView = adView!!.findViewById<GpClickInterceptOptLayout>(R.id.clickOptView)
    clickInterceptView?.childClickDisable(!ClickInterceptConfig.isEnabled())

    AdLogger.log(TAG,"NativeBanner inflateAd---ad--$adId")
  }

  /**
   * Binds the cached fallback ad for the given ID; null hides the view, and an empty slot leaves
   * the display as it is.
   */
  fun showCacheAd(adId: String?) {
    if (adId == null){
      visibility = View.GONE
      return
    }
    val cacheAd = FbNativeAdCache.getCachedAd(adId)
    // A cached ad is bound whenever one exists; inflateAd builds the layout if needed.
    if (cacheAd != null) {
      inflateAd(cacheAd)
      AdLogger.log(TAG,"NativeBanner showCacheAd---ad--$adId")
    }
  }

  override fun createAdView(
    context: Context,
    widthPx: Int,
    heightPx: Int,
    adId: String
  ): View? {
    return null
  }

  /**
   * Unregisters and then destroys the ad last created by loadAd; before any loadAd the ad calls
   * are skipped.
   */
  override fun destroy() {
    nativeAdMedia?.destroy()
    nativeAd?.unregisterView()
    nativeAd?.destroy()
  }

  /**
   * A null ID returns without touching visibility, so the view keeps whatever state it had, GONE
   * from the constructor unless an ad was bound earlier.
   */
  override fun loadAd() {
    if (adId == null){
      return
    }
    AdPreloader.preload(adId)
    // Shows the main cached ad, else the fallback, while the fresh request below runs.
    val ad = FbNativeAdCache.getAd(adId)
    if (ad != null) {
      inflateAd(ad)
    } else {
      //show Cache
      val cacheAd = FbNativeAdCache.getCachedAd(adId)
      if (cacheAd != null) {
        inflateAd(cacheAd)
        AdLogger.log(TAG,"NativeBanner showCacheAd---ad--$adId")
      }
    }

    // A new request replaces the field on each call; the listener below binds only an ad equal to
    // it.
    nativeAd = NativeAd(context, adId)

    val adListener: AdListenerAdapter = object : AdListenerAdapter() {
      override fun onAdClicked(p0: Ad?) {
        super.onAdClicked(p0)
      }

      override fun onAdLoaded(ad: Ad?) {
        super.onAdLoaded(ad)
        // Ignore a callback for an ad other than the current one
        if (nativeAd == null || nativeAd != ad) {
          visibility = View.GONE
          return
        }
        // Check if nativeAd has been invalidated
        if (nativeAd!!.isAdInvalidated) {
          visibility = View.GONE
          return
        }
        inflateAd(nativeAd!!)
        // The main cache entry is keyed by the ad's placement ID, while the fallback entry and the
        // status use this view's adId.
        ad?.placementId?.let { FbNativeAdCache.saveAd(it, nativeAd!!) }

        // adView was just set by inflateAd, so the ad is stored as fallback only when it loaded
        // while the view was detached from the window.
        if (adView == null || (adView != null && !attachToWindow)) {
          //加入缓存
          FbNativeAdCache.saveCachedAd(adId, nativeAd!!)
        }

        // ad equals the non-null nativeAd at this point, so status 925 is always recorded; onError
        // records -925 when no cached ad exists.
        ad?.let { FbNativeAdCache.setAdStatus(adId, 925) }
        AdLogger.log("FbNativeAdListener", "NativeBanner onAdLoaded---ad--${ad?.placementId}")
      }

      override fun onError(p0: Ad?, p1: AdError?) {
        super.onError(p0, p1)
        AdLogger.log("FbNativeAdListener", "NativeBanner onError---ad--${p0?.placementId}---errorMSg---${p1?.errorMessage}")
        // An error hides only a view that never bound an ad; an ad already bound stays on screen.
        if (adView == null) {
          visibility = View.GONE
        }
        //show cache
        if (FbNativeAdCache.getCachedAd(adId) != null) {
          showCacheAd(adId)
        } else {
          FbNativeAdCache.setAdStatus(adId, -925)
        }
      }

      override fun onLoggingImpression(p0: Ad?) {
        super.onLoggingImpression(p0)
      }
    }


    // The listener is attached through the load config; no media cache flag is passed here.
    nativeAd?.let {
      val loadAdConfig = it.buildLoadAdConfig()
        ?.withAdListener(adListener)
        ?.build()

      it.loadAd(loadAdConfig)
    }

  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    attachToWindow = true
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    attachToWindow = false
  }

  override fun pause() {
  }

  override fun resume() {
  }

}
