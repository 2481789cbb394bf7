/*
 * Shows one Google Mobile Ads native banner inside a 60dp-tall FrameLayout that stays hidden until
 * an ad is available. When adId is non-null, loadAd inflates a NativeAdView and fills it right
 * away from an ad already held in NativeAdCache, checking a pending ad before a cached one, and
 * then starts a fresh AdLoader request. A loaded ad goes through handleNativeAdLoaded, which binds
 * it, makes it the container's content and records it in NativeAdCache. A failed request falls
 * back to the cached ad or hides the view. The attachToWindow flag, set by the attach and detach
 * callbacks, decides whether a newly loaded ad is also kept as pending for a later loadAd.
 */
package com.dralavo.overseaads.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.dralavo.overseaads.R
import lib.ads.support.AdContainer
import lib.ads.support.AdPreloader
import lib.ads.support.AdLogger
import lib.ads.support.GpAdListenerAdapter
import lib.ads.support.ClickInterceptConfig
import lib.ads.support.DimensionUtil
import lib.ads.support.NativeAdCache
import lib.ads.support.TipViewFactory

/**
 * A null adId makes loadAd return at once; the two secondary constructors accept only a non-null
 * id.
 */
class GpNativeBannerUnifiedView(
    context: Context,
    private val adId: String?,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr), AdContainer {

    companion object {
        private const val TAG = "GpNativeBannerUnifiedView"
        private const val ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"

        /**
         * Runs on each successful native load: it shows the container and its tip view, binds the
         * ad into adView and makes adView the only child.
         */
        private fun handleNativeAdLoaded(view: GpNativeBannerUnifiedView, ad: NativeAd) {
            view.visibility = View.VISIBLE
            view.tipView?.visibility = View.VISIBLE
            view.adView?.let {
                view.populateNativeAdView(ad, it)
                view.removeAllViews()
                view.addView(view.adView)
            }
            // If the view never inflated an adView or is not attached to a window, the ad is also
            // handed over through the pending slot, which loadAd checks before the regular cache.
            if (view.adView == null || !view.attachToWindow) {
                NativeAdCache.putPendingAd(view.adId, ad)
            }
            // Any ad already stored for this id is destroyed before putAd stores the new one under
            // the same id, and the status is then set to 925.
            NativeAdCache.getAd(view.adId)?.destroy()
            NativeAdCache.putAd(view.adId, ad)
            NativeAdCache.setAdStatus(view.adId, 925)
        }
    }

    constructor(context: Context, adId: String) : this(context, adId, null)

    constructor(context: Context, adId: String, attrs: AttributeSet?) : this(context, adId, attrs, 0)

    private var adView: NativeAdView? = null

    private var currentNativeAd: NativeAd? = null

    private val ctx: Context = context

    private var tipView: View? = null

    private var attachToWindow: Boolean = false

    init {
        // Width matches the parent and height is 60dp converted to pixels.
        layoutParams = ViewGroup.LayoutParams(DimensionUtil.matchParent(), DimensionUtil.dpToPx(60f))

        // 初始隐藏
        visibility = View.GONE
        tipView?.visibility = View.GONE
    }

    override fun createAdView(
        context: Context,
        width: Int,
        height: Int,
        adId: String
    ): View? {
        // Returns null for every input; this view builds its own content in loadAd.
        return null
    }

    /**
     * Binds the headline, call-to-action, icon, star rating and advertiser into the asset views of
     * the inflated layout, picks click behaviour and backgrounds from ClickInterceptConfig, then
     * registers the ad with adView. The layout must contain every id looked up here, since each
     * asset view is cast or dereferenced with !!.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    fun populateNativeAdView(currentNativeAd: NativeAd, adView: NativeAdView) {

        try {
            val parent = adView.parent
            // A view can have only one parent, so adView is removed from any other ViewGroup
            // before it is added here; an adView already inside this container stays where it is.
            if (null != parent && parent != this && parent is ViewGroup) {
                AdLogger.log(TAG, "adView.parent this false ${this.javaClass.name}")
                (parent as ViewGroup).removeView(adView)
            }
        } catch (ex: Exception) {
            AdLogger.log(TAG, "populateUnifiedNativeAdView error $ex")
        }

        this.currentNativeAd = currentNativeAd

        // Set the ad asset views.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

        (adView.headlineView as TextView).text = currentNativeAd.headline

        // The remaining assets may be missing, so each one is checked before it is shown.
        if (currentNativeAd.callToAction == null) {
            (adView.callToActionView)!!.visibility = View.INVISIBLE
        } else {
            (adView.callToActionView)!!.visibility = View.VISIBLE
            (adView.callToActionView as TextView).text = currentNativeAd.callToAction
        }

        // A missing icon collapses with GONE, while the other optional assets use INVISIBLE and
        // keep their space in the row.
        if (currentNativeAd.icon == null) {
            (adView.iconView)!!.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                currentNativeAd.icon!!.drawable
            )
            (adView.iconView)!!.visibility = View.VISIBLE
        }

        if (currentNativeAd.starRating == null) {
            (adView.starRatingView)!!.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating =
                currentNativeAd.starRating!!.toFloat()
            (adView.starRatingView)!!.visibility = View.VISIBLE
        }

        if (currentNativeAd.advertiser == null) {
            (adView.advertiserView)!!.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = currentNativeAd.advertiser
            (adView.advertiserView)!!.visibility = View.VISIBLE
        }

        // If shouldIntercept is false, clicks on the children of clickOptView are disabled and the
        // ad_flow_bg_fb colour is used; if it is true, child clicks stay enabled and
        // native_banner_bg is applied.
        if (!ClickInterceptConfig.shouldIntercept(currentNativeAd)) {
            val optView =
                adView.findViewById<GpClickInterceptOptLayout>(R.id.clickOptView)
            optView.childClickDisable(true)
            adView.setBackgroundColor(adView.context.resources.getColor(R.color.ad_flow_bg_fb))
        } else {
            val optView =
                adView.findViewById<GpClickInterceptOptLayout>(R.id.clickOptView)
            optView.childClickDisable(false)
            adView.background =
                adView.context.resources.getDrawable(R.drawable.native_banner_bg)
        }
        // The same check picks the call-to-action background: true gives action_bth_bg_selector
        // and false gives flow_btn_bg_fb_ads.
        var drawable =
            if (!ClickInterceptConfig.shouldIntercept(currentNativeAd)) adView.context.resources.getDrawable(
                R.drawable.flow_btn_bg_fb_ads
            ) else adView.context.resources.getDrawable(R.drawable.action_bth_bg_selector)
        adView.callToActionView!!.background = drawable

        // setNativeAd comes after every asset view is filled; an exception it throws is only
        // logged.
        try {
            adView.setNativeAd(currentNativeAd)
        } catch (ex: Exception) {
            AdLogger.log(
                TAG,
                "adView.setNativeAd crash ${GpNativeBannerUnifiedView::class.java.name}"
            )
        }
    }


    /**
     * Each call clears the current children and inflates a new NativeAdView, so calling it again
     * replaces whatever ad was showing.
     */
    override fun loadAd() {
        if (adId == null) {
            return
        }

        AdPreloader.preload(adId)

        this.removeAllViews()

        adView = FrameLayout.inflate(ctx, R.layout.ad_native_banner_unified, null) as NativeAdView
        tipView = TipViewFactory.createTipView(context)

        // 检查是否有预缓存广告
        val pendingAd = NativeAdCache.getPendingAd(adId)
        // A pending ad, one that arrived while no view could show it, is preferred over the
        // regular cached ad. Either one is shown at once, and the network request below still
        // runs.
        if (pendingAd != null && adView != null) {
            visibility = View.VISIBLE
            tipView?.visibility = View.VISIBLE
            AdLogger.log(TAG, "pending ad show")
            populateNativeAdView(pendingAd, adView!!)
            addView(adView)
        } else {
            // 检查是否有缓存广告
            val cachedAd = NativeAdCache.getCachedAd(adId)
            if (cachedAd != null && adView != null) {
                visibility = View.VISIBLE
                tipView?.visibility = View.VISIBLE
                populateNativeAdView(cachedAd, adView!!)
                addView(adView)
            }
        }

        val builder = AdLoader.Builder(ctx, adId)

        builder.withAdListener(object : GpAdListenerAdapter(adId) {

            override fun onAdClicked() {
                super.onAdClicked()
            }
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                // 优先尝试使用已缓存的广告
                val cachedAd = getAdId()?.let { NativeAdCache.getCachedAd(it) }
                if (cachedAd != null && adView != null) {
                    populateNativeAdView(cachedAd, adView!!)
                    if (adView!!.parent != this@GpNativeBannerUnifiedView) {
                        addView(adView)
                    }
                    visibility = View.VISIBLE
                    return
                }

                // The status becomes -925 and the whole container is hidden only when there is no
                // cached ad or no adView.
                getAdId()?.let { NativeAdCache.setAdStatus(it, -925) }
                // 缓存为空或 adView 为空，隐藏视图
                visibility = View.GONE
                tipView?.visibility = View.GONE
            }

            override fun onAdImpression() {
                super.onAdImpression()
                // The tip view is added on an impression only if it has no parent, so repeated
                // impressions do not add it again.
                if (tipView?.parent == null) {
                    addView(tipView)
                }
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
            }
        })

        // Every loaded ad goes to handleNativeAdLoaded together with this view.
        builder.forNativeAd { ad ->
            handleNativeAdLoaded(this,ad)
        }

        builder.build().loadAd(AdRequest.Builder().build())
    }

    override fun destroy() {
    }

    override fun pause() {

    }

    override fun resume() {
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // handleNativeAdLoaded reads this flag to decide whether a newly loaded ad must also be
        // kept as pending.
        attachToWindow=true
    }
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Once the view is detached, ads that load afterwards are stored as pending until loadAd
        // runs again.
        attachToWindow=false
    }

}
