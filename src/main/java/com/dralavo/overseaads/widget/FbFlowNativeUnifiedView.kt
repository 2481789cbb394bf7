/*
 * Shows a large-image native ad from the com.facebook.ads SDK inside a FrameLayout that starts
 * hidden and becomes visible only after an ad is bound. loadAd first shows any ad already held in
 * FbNativeAdCache. It then requests a fresh NativeAd whose listener binds it through inflateAd on
 * success, and falls back to the cached copy on invalidation or error. inflateAd rebuilds the
 * child layout on every call, so a later ad replaces an earlier one. attachToWindow decides
 * whether a freshly loaded ad is also stored as the cached fallback.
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
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdLayout
import com.dralavo.overseaads.R
import lib.ads.support.AdContainer
import lib.ads.support.AdPreloader
import lib.ads.support.AdLogger
import lib.ads.support.AdListenerAdapter
import lib.ads.support.ClickInterceptConfig
import lib.ads.support.FbNativeAdCache

/**
 * F-B 大图信息流
 */
class FbFlowNativeUnifiedView : FrameLayout, AdContainer {

  companion object {
    const val TAG = "FbFlowNativeUnifiedView"
  }

  private val ctx: Context
  private var mediaViewWidthPx: Int
  private var mediaViewHeightPx: Int
  /**
   * Set and cleared by the window attach callbacks at the end of the class.
   */
  private var attachToWindow: Boolean = false
  private var adView: NativeAdLayout? = null

  private val adId: String?
  private var nativeAd: NativeAd? = null
  /**
   * Media view of the current layout, kept so the next inflateAd or destroy can release it before
   * it is discarded.
   */
  private var nativeAdMedia: MediaView? = null


  /**
   * Chains to the size constructor with -1 sizes and no ad ID, so loadAd on such a view only hides
   * it.
   */
  constructor(ctx: Context) : this(ctx, -1, -1, null)

  constructor(
    ctx: Context,
    wPx: Int = -1,
    hPx: Int = -1,
    adId: String?
  ) : this(ctx, null, wPx, hPx, adId)

  /**
   * Runs the four-argument constructor first, then overrides its -1 sizes and sets full-width,
   * wrap-content layout params; the view stays GONE until an ad is bound.
   */
  constructor(
    ctx: Context, attrs: AttributeSet?, wPx: Int, hPx: Int,
    adId: String?
  ) : this(ctx, attrs, 0, adId) {
    this.mediaViewWidthPx = wPx
    this.mediaViewHeightPx = hPx
    this.layoutParams = ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT
    )
    visibility = GONE
  }


  /**
   * Base initialiser: stores the ad ID and context and defaults both media sizes to -1; used alone
   * it leaves layout params and visibility untouched.
   */
  constructor(
    ctx: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int, adId: String?
  ) : super(ctx, attrs, defStyleAttr) {
    this.adId = adId
    this.ctx = ctx
    mediaViewWidthPx = -1
    mediaViewHeightPx = -1
  }

  /**
   * Binds an ad to a freshly inflated layout, while a null ad only hides the view. Each call
   * clears the old children, so calling it again with another ad replaces the display.
   */
  fun inflateAd(nativeAd: NativeAd?) {
    if (nativeAd == null) {
      visibility = View.GONE
      return
    }
    // Releases the previous layout's media view before removeAllViews drops it.
    nativeAdMedia?.destroy()
    nativeAd.unregisterView()

    removeAllViews()
    adView = FrameLayout.inflate(
      ctx,
      R.layout.ad_fb_flow_native_unified,
      null
    ) as NativeAdLayout

    addView(adView)

    val adChoicesContainer = adView?.findViewById<LinearLayout>(R.id.ad_choices_container)
    // The options view is inserted at index 0 of its emptied container, so repeated binds never
    // stack two of them.
    val adOptionsView = AdOptionsView(context, nativeAd, adView)
    adChoicesContainer?.removeAllViews()
    adChoicesContainer?.addView(adOptionsView, 0)

    val nativeAdIcon: MediaView = adView!!.findViewById(R.id.native_ad_icon)
    val nativeAdTitle: TextView = adView!!.findViewById(R.id.native_ad_title)
    nativeAdMedia = adView!!.findViewById(R.id.native_ad_media)
    val nativeAdCallToAction: TextView = adView!!.findViewById(R.id.native_ad_call_to_action)


    nativeAdTitle.text = nativeAd.advertiserName
    // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no call to
    // action.
    nativeAdCallToAction.visibility =
      if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
    nativeAdCallToAction.text = nativeAd.adCallToAction


    val clickableViews: MutableList<View> = ArrayList()
    clickableViews.add(nativeAdTitle)
    clickableViews.add(nativeAdCallToAction)
    // The media view is registered as clickable only when the layout supplies one.
    if (nativeAdMedia != null) {
      clickableViews.add(nativeAdMedia!!)
    }
    clickableViews.add(nativeAdIcon)

    nativeAd.registerViewForInteraction(
      adView,
      nativeAdMedia,
      nativeAdIcon, clickableViews
    )

    visibility = View.VISIBLE

    // Child clicks in the media area are disabled exactly when ClickInterceptConfig.isEnabled()
    // returns false; a layout without this view skips the call.
    val clickInterceptView = adView!!.findViewById<GpClickInterceptOptLayout>(R.id.adMediaArea)
    clickInterceptView?.childClickDisable(!ClickInterceptConfig.isEnabled())

    AdLogger.log(TAG,"FlowNative inflateAd---ad--${nativeAd.placementId}")


  }

  /**
   * Binds the ad in the cached slot of FbNativeAdCache; a null ID hides the view, and an empty
   * slot leaves the current display unchanged.
   */
  fun showCacheAd(adId: String?) {
    if (adId == null){
      visibility = View.GONE
      return
    }
    val cacheAd = FbNativeAdCache.getCachedAd(adId)
    // The cached ad is shown whenever one exists, even on a view that never showed an ad.
    if (cacheAd != null) {
      inflateAd(cacheAd)
      AdLogger.log(TAG,"DialogNative showCacheAd adId:$adId")
    }
  }

  override fun createAdView(
    context: Context,
    mediaViewWidthPx: Int,
    mediaViewHeightPx: Int,
    adId: String
  ): View? {
    return null
  }

  /**
   * Releases the media view, then unregisters and destroys the ad from the latest loadAd; before
   * any loadAd the two ad calls are skipped.
   */
  override fun destroy() {
    nativeAdMedia?.destroy()
    nativeAd?.unregisterView()
    nativeAd?.destroy()
  }

  /**
   * Without an ad ID the view hides and nothing is requested.
   */
  override fun loadAd() {
    if (adId == null){
      visibility = View.GONE
      return
    }
    AdPreloader.preload(adId)

    // An ad ready in the main cache is shown at once, otherwise the cached fallback, so something
    // can display while the new request runs; the view stays hidden if neither exists.
    val ad = FbNativeAdCache.getAd(adId)
    if (ad != null) {
      inflateAd(ad)
    } else {
      //show Cache
      val cacheAd = FbNativeAdCache.getCachedAd(adId)
      if (cacheAd != null) {
        inflateAd(cacheAd)
        AdLogger.log(TAG,"FlowNative showCacheAd---ad--$adId")
      }
    }

    // Replaces the field on every call; the listener compares callbacks with this field, so a
    // callback from an earlier request hides the view instead of binding.
    nativeAd = NativeAd(context, adId)

    val adListener: AdListenerAdapter = object : AdListenerAdapter() {
      override fun onAdClicked(p0: Ad?) {
        super.onAdClicked(p0)
      }

      override fun onAdLoaded(ad: Ad?) {
        super.onAdLoaded(ad)
        if (nativeAd != null && nativeAd == ad){
          // An invalidated ad is never shown: the view hides and, if a cached ad exists,
          // showCacheAd binds it instead.
          if (nativeAd!!.isAdInvalidated) {
            visibility = View.GONE
            if (FbNativeAdCache.getCachedAd(adId) != null) {
              //showCache
              showCacheAd(adId)
            }
            return
          }
          // Binds first, then stores the ad in the main cache under this view's ad ID.
          inflateAd(nativeAd!!)
          FbNativeAdCache.saveAd(adId, nativeAd!!)

          // inflateAd has just set adView, so in practice this test depends on attachToWindow: an
          // ad that finishes loading after the view left the window is also saved as the cached
          // fallback.
          if (adView == null || (adView != null && !attachToWindow)) {
            //加入缓存
            FbNativeAdCache.saveCachedAd(adId, nativeAd!!)
          }
          // Records status 925 for this ID; onError records -925 when no cached ad is available.
          if (nativeAd != null) FbNativeAdCache.setAdStatus(adId, 925)
          AdLogger.log("FbNativeAdListener","FlowNative onAdLoaded---ad--${ad?.placementId}")
        }else {
          visibility = View.GONE
        }

      }

      override fun onError(p0: Ad?, p1: AdError?) {
        super.onError(p0, p1)
        AdLogger.log("FbNativeAdListener","FlowNative onError---ad--${p0?.placementId}---errorMSg---${p1?.errorMessage}")
        // A view already showing an ad stays visible on error; only a never-bound view hides.
        if (adView == null) visibility = View.GONE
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


    // The listener is attached through the load config, and MediaCacheFlag.ALL asks the SDK to
    // cache all media assets of the ad.
    nativeAd?.let {
      val loadAdConfig = it.buildLoadAdConfig()
        ?.withAdListener(adListener)
        ?.withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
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
