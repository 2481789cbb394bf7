/*
 * Shows a Facebook native ad in a dialog-style layout, first from FbNativeAdCache and then from a
 * fresh request. loadAd preloads the adId and binds a cached ad if one exists. It then creates a
 * new NativeAd whose listener binds the ad on success, stores it in the cache and records a status
 * code. inflateAd rebuilds the child NativeAdLayout on every call, sizes the media area from the
 * constructor values and registers the clickable views. The attachToWindow flag is kept by the
 * attach and detach callbacks and decides whether a loaded ad is also cached by adId.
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
 * @des: Facebook广告视图封装类FbNative
 */
class FbDialogNativeUnifiedView(context: Context, attrs: AttributeSet?, defStyleAttr: Int, private val adId: String?) : FrameLayout(context, attrs, defStyleAttr), AdContainer {
    
    /**
     * The inflated layout currently shown; it is replaced on every inflateAd call.
     */
    private var adView: NativeAdLayout? = null
    /**
     * The ad created by the latest loadAd call; destroy releases only this ad, not one that was
     * bound from the cache.
     */
    private var nativeAd: NativeAd? = null
    private var nativeAdMedia: MediaView? = null
    private var attachToWindow: Boolean = false
    /**
     * Values of zero or below make layoutMediaArea fall back to WRAP_CONTENT width and a 100dp
     * height.
     */
    private var mediaViewWidthPx: Int = -1
    private var mediaViewHeightPx: Int = -1


    companion object {
        const val TAG = "FbDialogNativeUnifiedView"
    }


    /**
     * Only this constructor and those delegating to it set full-width, wrap-content params and
     * start the view hidden. The view stays GONE until inflateAd binds an ad.
     */
    constructor(context: Context, attrs: AttributeSet?, mediaViewWidthPx: Int, mediaViewHeightPx: Int, adId: String?) : this(context, attrs, 0, adId) {
        this.mediaViewWidthPx = mediaViewWidthPx
        this.mediaViewHeightPx = mediaViewHeightPx
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        visibility = View.GONE
    }

    constructor(context: Context, mediaViewWidthPx: Int = -1, mediaViewHeightPx: Int = -1, adId: String?) : this(context, null, mediaViewWidthPx, mediaViewHeightPx, adId)


    /**
     * 将广告数据绑定到广告视图上
     * @param: ad 广告数据对象
     */
    private fun inflateAd(ad: NativeAd?) {
        if (ad == null) {
            visibility = View.GONE
            return
        }
        // The previous media view is destroyed before its layout is discarded. The ad's earlier
        // view registration is cleared before registerViewForInteraction is called again below.
        nativeAdMedia?.let {
            it.destroy()
        }
        ad.unregisterView()

        removeAllViews()

        // Inflated with no parent, so layoutMediaArea can set its params before it is added as the
        // only child.
        adView = FrameLayout.inflate(context, R.layout.ad_fb_dialog_native_unified, null) as NativeAdLayout
        layoutMediaArea()
        addView(adView!!)

        var adChoicesContainer = adView?.findViewById<LinearLayout>(R.id.ad_choices_container)
        val adOptionsView = AdOptionsView(context, ad, adView)

        adChoicesContainer?.removeAllViews()
        adChoicesContainer?.addView(adOptionsView, 0)

        val nativeAdIcon = adView!!.findViewById<View>(R.id.native_ad_icon) as MediaView
        val nativeAdTitle = adView!!.findViewById<TextView>(R.id.native_ad_title)
        nativeAdMedia = adView!!.findViewById<View>(R.id.native_ad_media) as MediaView?
        val nativeAdBody = adView!!.findViewById<TextView>(R.id.native_ad_body)
        val sponsoredLabel = adView!!.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val nativeAdCallToAction = adView!!.findViewById<TextView>(R.id.native_ad_call_to_action)

        // Setting the Text.
        nativeAdTitle.text = ad.advertiserName
        nativeAdBody.text = ad.adBodyText
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.visibility = if (ad.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdCallToAction.text = ad.adCallToAction
        sponsoredLabel.text = ad.sponsoredTranslation

        // These views receive the ad's clicks through registerViewForInteraction. The media view
        // is included only when the layout contains it.
        val clickableViews = ArrayList<View>()
        clickableViews.add(nativeAdTitle)
        clickableViews.add(nativeAdCallToAction)
        clickableViews.add(nativeAdBody)
        clickableViews.add(sponsoredLabel)

        nativeAdMedia?.let {
            clickableViews.add(it)
        }
        clickableViews.add(nativeAdIcon)

        ad.registerViewForInteraction(adView!!, nativeAdMedia, nativeAdIcon, clickableViews as MutableList<View>)

        visibility = View.VISIBLE

        // Clicks on children of the media wrapper are disabled when ClickInterceptConfig is not
        // enabled, and allowed otherwise.
        adView?.findViewById<GpClickInterceptOptLayout>(R.id.mediaAreaFlWrapper)?.apply {
            childClickDisable(!ClickInterceptConfig.isEnabled())
        }

        AdLogger.log(TAG, "DialogNative inflateAd adId:${ad.placementId}")

    }

    /**
     * Sizes the mediaAreaFl frame with LinearLayout params and an 8dp top margin. It must run
     * after adView is inflated, because both lookups go through it. Example: sizes of -1 and -1
     * give WRAP_CONTENT by 100dp, while 320 and 180 give exactly 320 by 180 px.
     */
    private fun layoutMediaArea() {

        adView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val mediaAreaFl = adView?.findViewById<FrameLayout>(R.id.mediaAreaFl)

        var width = ViewGroup.LayoutParams.WRAP_CONTENT
        if (mediaViewWidthPx > 0) {
            width = mediaViewWidthPx
        }

        var height = DimensionUtil.dp(100f)
        if (mediaViewHeightPx > 0) {
            height = mediaViewHeightPx
        }

        val params = LinearLayout.LayoutParams(width, height)

        params.topMargin = DimensionUtil.dp(8f)

        mediaAreaFl?.layoutParams = params
    }

    /**
     *将缓存中的广告数据绑定到广告视图上
     */
    private fun showCachedAd(adId: String?) {
        if (adId == null) {
            visibility = View.GONE
            return
        }
        val cachedAd = FbNativeAdCache.getCachedAd(adId)

        // A cached ad is bound whenever one exists; inflateAd builds the layout if none exists yet.
        // Without a cached ad this returns without changing visibility.
        if (cachedAd == null) {
            return
        }

        inflateAd(cachedAd)

        AdLogger.log(TAG, "DialogNative showCacheAd adId:$adId")
    }


    override fun pause() {

    }

    override fun resume() {
    }

    /**
     * 销毁广告视图
     */
    override fun destroy() {
        // Releases the media view first, then unregisters and destroys the ad from the latest
        // loadAd call.
        nativeAdMedia?.destroy()
        nativeAd?.unregisterView()
        nativeAd?.destroy()
    }

    /**
     * 本视图不单独创建广告视图，始终返回 null
     * adId 广告位id
     */
    override fun createAdView(context: Context, width: Int, height: Int, adId: String): View? {
        return null
    }

    /**
     * A cached ad is shown at once while the new request runs. getAd is tried first, and
     * getCachedAd is tried second through showCachedAd.
     */
    override fun loadAd() {
        if (adId == null) {
            visibility = View.GONE
            return
        }
        AdPreloader.preload(adId)


        val preloadedAd = FbNativeAdCache.getAd(adId)
        if (preloadedAd != null) {
            inflateAd(preloadedAd)
        } else {
            showCachedAd(adId)
            AdLogger.log(TAG, "DialogNative showCacheAd adId:$adId")
        }

        // Assigned before the request starts, so onAdLoaded can compare the returned ad against
        // it.
        this.nativeAd = NativeAd(context, adId)

        val nativeAdListener: AdListenerAdapter = object : AdListenerAdapter() {
            override fun onAdClicked(ad: Ad?) {
                super.onAdClicked(ad)
            }

            override fun onLoggingImpression(ad: Ad?) {
                super.onLoggingImpression(ad)
            }

            // On failure a view that shows no ad is hidden and falls back to a cached ad if one
            // exists; otherwise -925 is recorded as the error code for this adId.
            override fun onError(ad: Ad?, adError: AdError?) {
                super.onError(ad, adError)
                if (adView == null) visibility = View.GONE
                AdLogger.log("FbNativeAdListener", "DialogNative onError---ad--" + ad?.placementId + "---errorMSg---" + adError?.errorMessage)
                val cachedAd = FbNativeAdCache.getCachedAd(adId)
                if (cachedAd != null) {
                    showCachedAd(adId)
                } else {
                    FbNativeAdCache.setErrorCode(adId, -925)
                }
            }

            override fun onAdLoaded(ad: Ad?) {
                super.onAdLoaded(ad)
                // A callback for an ad other than the current nativeAd hides the view and binds
                // nothing. This covers an ad from an earlier loadAd call that has since been
                // replaced.
                if (nativeAd == null || !nativeAd!!.equals(ad)) {
                    visibility = View.GONE
                    return
                }
                // An invalidated ad is hidden rather than bound.
                if (nativeAd!!.isAdInvalidated) {
                    visibility = View.GONE
                    return
                }
                // Binding happens before caching, so the cached ad already has its views
                // registered.
                inflateAd(nativeAd)

                // 按 placementId 缓存加载成功的广告；视图未挂载时再按 adId 缓存
                ad?.placementId?.let { placementId ->
                    FbNativeAdCache.cacheAd(placementId, nativeAd!!)
                }
                if (adView == null || !attachToWindow) {
                    FbNativeAdCache.cacheAdById(adId, nativeAd!!)
                }

                if (ad != null) {
                    //Native 加载成功，记录成功状态码
                    FbNativeAdCache.setErrorCode(adId, 925)
                }
                AdLogger.log("FbNativeAdListener", "DialogNative onAdLoaded---ad--" + ad?.placementId)
            }
        }
        nativeAd?.loadAd(nativeAd?.buildLoadAdConfig()?.withAdListener(nativeAdListener)?.build())

    }

    /**
     * Passes 0 for both sizes and a null adId, so loadAd only hides the view; sizes of 0 take the
     * same defaults as -1.
     */
    constructor(context: Context) : this(context, 0, 0, null)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Read by onAdLoaded: a loaded ad is also cached by adId while this view is detached from
        // a window.
        attachToWindow = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attachToWindow = false
    }

}
