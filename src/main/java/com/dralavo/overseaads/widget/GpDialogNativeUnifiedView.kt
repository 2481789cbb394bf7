/*
 * Shows one native ad in a dialog as a FrameLayout that wraps an inflated NativeAdView, fills it
 * from a NativeAd and hides itself when there is nothing to show. loadAd is the entry point. It
 * first shows a pending ad from NativeAdCache, or else an already cached ad through showAdById,
 * and then always starts a new AdLoader request. A loaded ad destroys and replaces the previously
 * bound one. rebuildAdView creates the ad view lazily through the unifiedNativeAdView getter and
 * sizes its media area before populateAdView binds the assets. Window attachment, tracked by the
 * attach callbacks, decides whether a loaded ad is also stored as pending for a later loadAd.
 */
package com.dralavo.overseaads.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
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
 * 对话框广告View
 */
class GpDialogNativeUnifiedView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    private val adId: String?
) : FrameLayout(context, attrs, defStyleAttr), AdContainer {
    companion object {
        private const val TAG = "GpDialogNativeUnifiedView"

        private const val ADMOB_AD_UNIT_ID = "ca-app-pub-3940256099942544/2247696110"
    }

    private val ctx: Context = context
    private var adView: NativeAdView? = null
    /**
     * A value of zero or less means unset; updateMediaLayout then falls back to WRAP_CONTENT for
     * the width and 100dp for the height.
     */
    private var mediaViewWidthPx = -1
    private var mediaViewHeightPx = -1
    /**
     * Created together with adView by the unifiedNativeAdView getter and shown or hidden in step
     * with this view. It is only added as a child on an impression.
     */
    private var tipView: View? = null
    /**
     * The ad last bound by populateAdView. The AdLoader callback destroys it before binding a
     * newly loaded ad.
     */
    private var currentNativeAd: NativeAd? = null
    /**
     * Set by onAttachedToWindow and cleared by onDetachedFromWindow. If it is false when an ad
     * arrives, that ad is also cached as pending.
     */
    private var attachToWindow = false

    /**
     * With no ad ID, loadAd will only hide the view and request nothing.
     */
    constructor(context: Context) : this(context, adId = null)

    /**
     * The -1 defaults leave the media size to the fallbacks in updateMediaLayout.
     */
    constructor(
        context: Context,
        mediaViewWidthPx: Int = -1,
        mediaViewHeightPx: Int = -1,
        adId: String?
    ) : this(context, null, mediaViewWidthPx, mediaViewHeightPx, adId)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        mediaViewWidthPx: Int,
        mediaViewHeightPx: Int,
        adId: String?
    ) : this(context, attrs, 0, adId) {
        // The primary constructor has already run by this point, so these assignments overwrite
        // the -1 field defaults before any layout happens.
        this.mediaViewWidthPx = mediaViewWidthPx
        this.mediaViewHeightPx = mediaViewHeightPx
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The view stays hidden until an ad is actually bound.
        visibility = View.GONE
        tipView?.visibility = View.GONE
    }

    //建立UI控件
    private val unifiedNativeAdView: NativeAdView?
        get() {
            // The layout is inflated only once and then reused. Reading this getter also creates
            // the tip view if it is missing, so rebuildAdView gets both views.
            if (adView == null) {
                adView = inflate(
                    ctx, R.layout.ad_dialog_native_unified, null
                ) as NativeAdView
            }
            if (tipView == null) {
                tipView = TipViewFactory.createTipView(context)
            }
            return adView
        }

    override fun loadAd() {
        // Without an ID nothing is requested and the view is hidden.
        val curAdId = adId ?: run {
            // 未传入广告ID，认为不需要该广告，直接隐藏
            this.visibility = View.GONE
            return
        }
        AdPreloader.onLoadStart(curAdId)
        // The first call builds the view hierarchy and keeps it hidden until an ad is bound.
        if (adView == null) {
            rebuildAdView()
            visibility = View.GONE
            tipView?.visibility = View.GONE
        }
        // A pending ad is one cached earlier while the view was detached; it is shown first.
        // Otherwise showAdById falls back to the ad cached for this ID. In both cases a new
        // request still follows below.
        val pendingAd = NativeAdCache.takeCachedAd(adId)
        if(pendingAd != null && adView != null) {
            // 有待显示的广告
            visibility = View.VISIBLE
            tipView?.visibility = View.VISIBLE
            AdLogger.log(TAG, "pending ad show")
            populateAdView(pendingAd, adView!!)
        } else {
            // 尝试查找现有的广告
            showAdById(adId)
        }
        val builder =
            AdLoader.Builder(ctx, adId)
        val adListener = object : GpAdListenerAdapter(adId) {
            override fun onAdClicked() {
                super.onAdClicked()
                AdPreloader.onClick(adId)
            }

            // On failure, an ad already cached for this ID is shown and the view stays visible.
            // Only when no such ad exists is the failure code recorded and the view hidden.
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                // 检查是否有已显示的广告
                NativeAdCache.getCachedAd(adId!!)?.let {
                    // 有已显示的广告，维持现状
                    showAdById(adId)
                    return
                }
                NativeAdCache.setLoadResult(
                    adId,
                    -925
                )
                visibility = View.GONE
                tipView?.visibility = View.GONE
            }

            override fun onAdImpression() {
                super.onAdImpression()
                // The tip view is added only while it has no parent. After rebuildAdView calls
                // removeAllViews, the next impression adds it again.
                if (tipView?.parent == null) {
                    addView(tipView)
                }
                AdPreloader.onImpression(adId)
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                AdPreloader.onLoaded(adId)
            }
        }
        // Runs once per loaded ad: it shows the view, destroys the previously bound ad, caches the
        // new one and binds it, rebuilding the view first if adView is null.
        builder.withAdListener(adListener).forNativeAd { nativeAd ->
            this.visibility = View.VISIBLE
            tipView?.visibility = View.VISIBLE
            val currentAd = this.currentNativeAd
            if (currentAd != null) {
                currentAd.destroy()
            }
            NativeAdCache.cacheAd(adId, nativeAd)
            if (adView == null) {
                // 重新建立View
                rebuildAdView()
            }
            if (this.adView != null) {
                populateAdView(nativeAd, adView!!)
            }
            val loadedView = this.adView
            // A view that is not in a window also keeps the ad as pending, so the next loadAd can
            // show it straight from NativeAdCache.
            if (loadedView == null || !attachToWindow) {
                NativeAdCache.cachePendingAd(this.adId, nativeAd)
            }
            // The success path records 925 for this ID, while the failure path records -925.
            NativeAdCache.setLoadResult(this.adId, 925)
        }.build().loadAd(AdRequest.Builder().build())
    }

    /**
     * Binds the assets of nativeAd into anAdView and registers the ad with it. The ad view is
     * first detached from any other parent so it can be shown in this container. A missing body,
     * call to action, rating or advertiser becomes INVISIBLE and keeps its space, while a missing
     * icon sets both the icon and adContainerView to GONE.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    fun populateAdView(nativeAd: NativeAd, anAdView: NativeAdView) {
        val unifiedNativeAdView = anAdView

        // 若广告View已挂在其他父布局下，先将其移除
        try {
            // A parent that is this container is left alone; any other ViewGroup parent gives up
            // the view. Errors here are only logged.
            val realParent = unifiedNativeAdView.parent
            if (realParent != null && realParent != this && realParent is ViewGroup) {
                AdLogger.log(
                    TAG,
                    "adView.parent this false " + this.javaClass.name
                )
                realParent.removeView(unifiedNativeAdView)
            }
        } catch (e: Exception) {
            AdLogger.log(TAG, "populateUnifiedNativeAdView error $e")
        }
        // Recorded before binding so that the next ad delivered by the loader can destroy this
        // one.
        this.currentNativeAd = nativeAd
        // Each asset view is registered with the NativeAdView before setNativeAd is called at the
        // end.
        unifiedNativeAdView.headlineView = unifiedNativeAdView.findViewById(R.id.ad_headline)
        unifiedNativeAdView.callToActionView =
            unifiedNativeAdView.findViewById(R.id.ad_call_to_action)
        unifiedNativeAdView.iconView = unifiedNativeAdView.findViewById(R.id.ad_app_icon)
        unifiedNativeAdView.starRatingView = unifiedNativeAdView.findViewById(R.id.ad_stars)
        unifiedNativeAdView.advertiserView = unifiedNativeAdView.findViewById(R.id.ad_advertiser)
        unifiedNativeAdView.bodyView = unifiedNativeAdView.findViewById(R.id.ad_body)
        unifiedNativeAdView.mediaView = unifiedNativeAdView.findViewById(R.id.ad_media)

        (unifiedNativeAdView.headlineView as TextView).text = nativeAd.headline
        val mediaContent = nativeAd.mediaContent
        mediaContent?.let { unifiedNativeAdView.mediaView?.setMediaContent(it) }
        // When clicks are not intercepted, the layout gets the framed drawables, a 15dp top margin
        // and a 15dp divider added to this container, and the children of the media wrapper are
        // made non-clickable. Otherwise those children stay clickable.
        if (ClickInterceptConfig.shouldIntercept(nativeAd).not()) {
            unifiedNativeAdView.callToActionView.background =
                unifiedNativeAdView.context.resources.getDrawable(
                    R.drawable.flow_btn_bg_fb_ads
                )

            unifiedNativeAdView.background =
                unifiedNativeAdView.context.resources.getDrawable(
                    R.drawable.dialog_ad_container_bg_fb
                )
            // The cast relies on this FrameLayout having converted the plain params from
            // updateMediaLayout into its own LayoutParams during addView.
            val lp = unifiedNativeAdView.layoutParams as LayoutParams
            lp.setMargins(0,DimensionUtil.dpToPx(15f),0,0)
            unifiedNativeAdView.layoutParams = lp
            val divider = View(unifiedNativeAdView.context)
            divider.layoutParams = ViewGroup.LayoutParams(-1,DimensionUtil.dpToPx(15f))
            divider.setBackgroundColor(unifiedNativeAdView.context.resources.getColor(R.color.ad_flow_ads_divider_color))
            addView(divider)
            unifiedNativeAdView.findViewById<GpClickInterceptOptLayout>(R.id.mediaAreaFlWrapper)?.childClickDisable(true)
        } else {
            unifiedNativeAdView.findViewById<GpClickInterceptOptLayout>(R.id.mediaAreaFlWrapper)?.childClickDisable(false)
        }

        if (nativeAd.body == null) {
            unifiedNativeAdView.bodyView.visibility = View.INVISIBLE
        } else {
            unifiedNativeAdView.bodyView.visibility = View.VISIBLE
            (unifiedNativeAdView.bodyView as TextView).text = nativeAd.body
        }
        if (nativeAd.callToAction == null) {
            unifiedNativeAdView.callToActionView.visibility = View.INVISIBLE
        } else {
            unifiedNativeAdView.callToActionView.visibility = View.VISIBLE
            (unifiedNativeAdView.callToActionView as TextView).text =
                nativeAd.callToAction
        }
        // The adContainerView is shown or hidden together with the icon.
        val adContainer = unifiedNativeAdView.findViewById<View>(R.id.adContainerView)
        if (nativeAd.icon == null) {
            unifiedNativeAdView.iconView.visibility = View.GONE
            adContainer.visibility = View.GONE
        } else {
            (unifiedNativeAdView.iconView as ImageView).setImageDrawable(
                nativeAd.icon.drawable
            )
            unifiedNativeAdView.iconView.visibility = View.VISIBLE
            adContainer.visibility = View.VISIBLE
        }
        // starRating is a Double; it is converted to the Float that RatingBar takes.
        if (nativeAd.starRating == null) {
            unifiedNativeAdView.starRatingView.visibility = View.INVISIBLE
        } else {
            (unifiedNativeAdView.starRatingView as RatingBar).rating =
                nativeAd.starRating!!.toFloat()
            unifiedNativeAdView.starRatingView.visibility = View.VISIBLE
        }
        if (nativeAd.advertiser == null) {
            unifiedNativeAdView.advertiserView.visibility = View.INVISIBLE
        } else {
            (unifiedNativeAdView.advertiserView as TextView).text =
                nativeAd.advertiser
            unifiedNativeAdView.advertiserView.visibility = View.VISIBLE
        }

        if (ClickInterceptConfig.shouldIntercept(nativeAd).not()) {
            unifiedNativeAdView.callToActionView.background =
                unifiedNativeAdView.context.resources.getDrawable(
                    R.drawable.flow_btn_bg_fb_ads
                )

            unifiedNativeAdView.background =
                unifiedNativeAdView.context.resources.getDrawable(
                    R.drawable.dialog_ad_container_bg_fb
                )
            val lp = unifiedNativeAdView.layoutParams as LayoutParams
            lp.setMargins(0,DimensionUtil.dpToPx(15f),0,0)
            unifiedNativeAdView.layoutParams = lp
            val divider = View(unifiedNativeAdView.context)
            divider.layoutParams = ViewGroup.LayoutParams(-1,DimensionUtil.dpToPx(15f))
            divider.setBackgroundColor(unifiedNativeAdView.context.resources.getColor(R.color.ad_flow_ads_divider_color))
            addView(divider)
            unifiedNativeAdView.findViewById<GpClickInterceptOptLayout>(R.id.mediaAreaFlWrapper)?.childClickDisable(true)
        } else {
            unifiedNativeAdView.findViewById<GpClickInterceptOptLayout>(R.id.mediaAreaFlWrapper)?.childClickDisable(false)
        }

        //完成将NativeAdView封装到unifiedNativeAdView中。
        try {
            // The ad is registered last, after every asset is set. A failure is only logged, and
            // the view keeps the content already set.
            unifiedNativeAdView.setNativeAd(nativeAd)
        } catch (e: Exception) {
            AdLogger.log(
                TAG,
                "adView.setNativeAd crash " + GpDialogNativeUnifiedView::class.java.name
            )
        }
    }

    /**
     * Returns null; this container builds its own view through rebuildAdView.
     */
    override fun createAdView(context: Context, width: Int, height: Int, adId: String): View? {
        return null
    }

    override fun resume() {
    }

    override fun pause() {
    }

    override fun destroy() {
    }

    /**
     * Clears every child, including the tip view and any dividers, then re-adds the reused or
     * freshly inflated ad view once it has been sized.
     */
    fun rebuildAdView() {
        removeAllViews()
        adView = unifiedNativeAdView
        //更新尺寸
        updateMediaLayout()
        addView(adView)
    }

    fun updateMediaLayout() {
        // The ad view fills the width and wraps its content height.
        val containerLp = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        adView?.layoutParams = containerLp
        val mediaAreaFl = adView?.findViewById<FrameLayout>(R.id.mediaAreaFl)
        // For example, with mediaViewWidthPx at -1 and mediaViewHeightPx at 300, the media area is
        // WRAP_CONTENT wide and 300px tall, with an 8dp top margin.
        val mediaViewWidth =
            if (mediaViewWidthPx > 0) mediaViewWidthPx else LayoutParams.WRAP_CONTENT
        val mediaViewHeight =
            if (mediaViewHeightPx > 0) mediaViewHeightPx else DimensionUtil.dpToPx(100f)
        val mediaAreaFlLayoutParams = LinearLayout.LayoutParams(
            mediaViewWidth,
            mediaViewHeight
        )
        mediaAreaFlLayoutParams.topMargin = DimensionUtil.dpToPx(8f)
        mediaAreaFl?.layoutParams = mediaAreaFlLayoutParams
    }

    /**
     * A null ID hides the view. Otherwise the cached ad is shown only when both that ad and adView
     * exist; if either is missing, the current visibility is left as it is.
     */
    fun showAdById(adId: String?) {
        // 如果adId为null则隐藏，并返回
        adId ?: run {
            this.visibility = View.GONE
            return
        }
        // 尝试获取缓存
        val cachedAd = NativeAdCache.getCachedAd(adId)
        val viewNow = this.adView
        if (cachedAd != null && viewNow != null) {
            this.visibility = View.VISIBLE
            tipView?.visibility = View.VISIBLE
            populateAdView(cachedAd, viewNow)
        }
    }

    /**
     * 绑定窗口时回调
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // loadAd's AdLoader callback reads this flag to decide whether to keep a pending copy of a
        // loaded ad.
        attachToWindow = true
    }

    /**
     * 脱离窗口时回调
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attachToWindow = false
    }
}
