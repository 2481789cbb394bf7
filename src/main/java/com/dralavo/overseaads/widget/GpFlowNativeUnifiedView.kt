/*
 * Shows a native ad inside a FrameLayout: the ad is requested with the Google Mobile Ads AdLoader
 * and drawn into an inflated NativeAdView. loadAd first shows a pending or cached ad from
 * NativeAdCache when there is one, then starts a network request. A successful load goes through
 * onNativeAdLoaded, which destroys the ad being replaced, stores the new one and binds it through
 * populateUnifiedNativeAdView. That method styles the button, the background and click
 * interception depending on whether ClickInterceptConfig.isAdmob accepts the ad. The container
 * stays GONE until some ad is bound, and attachToWindow, kept current by the window callbacks,
 * decides whether a new ad is also put in the cache.
 */
package com.dralavo.overseaads.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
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
 * The primary constructor accepts a null adId, but loadAd then returns at once without requesting
 * anything.
 */
class GpFlowNativeUnifiedView constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    private val adId: String?,
) : FrameLayout(context, attrs, defStyleAttr), AdContainer {

    companion object {
        private const val TAG = "GpFlowNativeUnifiedView"
        private const val ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"
    }

    /**
     * Kept so the layout inflation and the AdLoader.Builder use the context the view was built
     * with.
     */
    private val ctx: Context = context

    /**
     * -1 is the default size when the secondary constructor gets no explicit value.
     */
    private var mediaViewWidthPx: Int = -1
    private var mediaViewHeightPx: Int = -1
    /**
     * The ad most recently bound by populateUnifiedNativeAdView; onNativeAdLoaded destroys it
     * before binding a replacement, and onAdFailedToLoad keeps the view visible while it is
     * non-null.
     */
    private var currentNativeAd: NativeAd? = null
    private var adView: NativeAdView? = null

    /**
     * Created lazily with adView, added to this container only on the first impression, and shown
     * or hidden together with the container.
     */
    private var tipView: View? = null
    /**
     * Read by onNativeAdLoaded: an ad that loads while the view is detached is also written to the
     * cache.
     */
    private var attachToWindow: Boolean = false

    /**
     * Always returns null; the ad view here is built through attachAdView instead.
     */
    override fun createAdView(context: Context, widthDp: Int, heightDp: Int, adId: String): View? {
        return null
    }

    /**
     * Delegates with a null AttributeSet, so only the two media sizes and the adId matter.
     */
    constructor(
        context: Context, mediaViewWidthPx: Int = -1, mediaViewHeightPx: Int = -1, adId: String
    ) : this(context, null, mediaViewWidthPx, mediaViewHeightPx, adId)

    /**
     * Width fills the parent and height wraps the ad, and the view starts GONE so no empty frame
     * shows before an ad is bound.
     */
    constructor(
        context: Context, attrs: AttributeSet?, mediaViewWidthPx: Int, mediaViewHeightPx: Int, adId: String
    ) : this(context, attrs, 0, adId) {
        this.mediaViewWidthPx = mediaViewWidthPx
        this.mediaViewHeightPx = mediaViewHeightPx
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        visibility = View.GONE
        tipView?.visibility = View.GONE
    }

    /**
     * Runs for every ad delivered by forNativeAd, including later reloads for the same view.
     */
    private fun onNativeAdLoaded(view: GpFlowNativeUnifiedView, nativeAd: NativeAd){
        view.visibility = View.VISIBLE
        view.tipView?.visibility = View.VISIBLE
        // The old reference is kept after destroy() so it can be compared with the pending ad
        // below.
        val replacedAd = view.currentNativeAd
        replacedAd?.destroy()
        NativeAdCache.putLoadedAd(view.adId, nativeAd)
        var adView = view.adView
        // A view whose adView was never attached gets it inflated and added here before binding.
        if (adView == null) {
            view.attachAdView()
            adView = view.adView
        }
        if (adView != null) {
            AdLogger.log(TAG, "populateUnifiedNativeAdView attachToWindow: ${view.attachToWindow}, ${view.hashCode()}")
            view.populateUnifiedNativeAdView(nativeAd, adView)
        }
        // 没有显示 则添加到cache
        if (view.adView == null
            || !view.attachToWindow
            || (replacedAd != null && replacedAd === NativeAdCache.getPendingAd(view.adId))
        ) {
            NativeAdCache.putCachedAd(view.adId, nativeAd)
        }
        // Success marker for this adId; onAdFailedToLoad writes -925 instead.
        NativeAdCache.setLoadState(view.adId, 925)
    }

    /**
     * 加载原生广告UI
     */
    private fun getUnifiedNativeAdView(): NativeAdView? {
        // Inflated once with a null root and reused afterwards, so repeated loads rebind the same
        // NativeAdView.
        if (adView == null) {
            adView = inflate(ctx, R.layout.ad_flow_native_unified, null) as NativeAdView
        }
        if (tipView == null) {
            tipView = TipViewFactory.createTipView(context)
        }
        return adView
    }

    /**
     * removeAllViews also drops a tipView or divider bar added earlier, so the container holds
     * only adView afterwards.
     */
    fun attachAdView() {
        removeAllViews()
        adView = getUnifiedNativeAdView()
        addView(adView)
    }

    /**
     * Binds a NativeAd to a NativeAdView: it sets the asset views, fills them, styles them by ad
     * source, and calls setNativeAd last.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    fun populateUnifiedNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {

        try {
            // A view can have only one parent, so an adView still held by another ViewGroup is
            // first removed from it.
            val par = adView.parent
            if (par != null && par != this) {
                if (par is ViewGroup) {
                    AdLogger.log("GpFlowNativeUnifiedView", "adView.parent this false, ${javaClass.name}")
                    par.removeView(adView)
                }
            }
        } catch (ex: Exception) {
            AdLogger.log("GpFlowNativeUnifiedView","GpNativeBannerUnifiedView populateUnifiedNativeAdView error:$ex")
        }

        /**
         * View顺序无关，一定要设置setNativeAd方法。
         */
        currentNativeAd = nativeAd
        /**********************************************
         * 必须统计上报给到googleService
         *********************************************/
        // Associate the MediaView, HeadlineView, and CallToActionView with the native ad. This lets the Google Mobile Ads SDK know that
        // these assets are displayed within the NativeAdView and handle recording impressions, clicks and other video events.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        // These asset views must be registered on the NativeAdView before setNativeAd so the SDK
        // can track impressions and clicks on them.
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.mediaView = adView.findViewById(R.id.ad_media)
        /**********************************************
         * 按需显示和隐藏内容
         *********************************************/
        // Populate the media view
        (adView.headlineView as TextView).text = nativeAd.headline
        // mediaView is assigned just above, so this relies on the layout containing R.id.ad_media.
        adView.mediaView.mediaContent = nativeAd.mediaContent

        // Populate the call to action view.
        if (nativeAd.callToAction == null) {
            // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
            // call to action.
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as TextView).text = nativeAd.callToAction
        }
        // Populate the icon view.
        val adContainerView = adView.findViewById<View>(R.id.adContainerView)
        // With no icon, both the icon and its wrapping adContainerView are removed from the
        // layout.
        if (nativeAd.icon == null) {
            adView.iconView.visibility = View.GONE
            adContainerView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(nativeAd.icon.drawable)
            adView.iconView.visibility = View.VISIBLE
            adContainerView.visibility = View.VISIBLE
        }
        // Button drawable and text color come in pairs, chosen by ClickInterceptConfig.isAdmob.
        val btnBgDrawable: Drawable
        val btnColor: Int
        if (!ClickInterceptConfig.isAdmob(nativeAd)) {
            //FB
            btnBgDrawable = adView.context.resources.getDrawable(R.drawable.flow_btn_bg_fb_ads)
            btnColor = adView.context.resources.getColor(R.color.ad_flow_call_to_action_color_fb)
        } else {
            //Admob原设计
            btnBgDrawable = adView.context.resources.getDrawable(R.drawable.flow_btn_bg)
            btnColor = adView.context.resources.getColor(R.color.ad_flow_call_to_action_color_admob)
        }

        adView.callToActionView.background = btnBgDrawable
        (adView.callToActionView as TextView).setTextColor(btnColor)
        // For non-AdMob ads, clicks on the children of the media area are disabled; for AdMob ads
        // they are enabled.
        if (!ClickInterceptConfig.isAdmob(nativeAd)) {
            //FB：内容全局拦截，背景拦截
            adView.findViewById<GpClickInterceptOptLayout>(R.id.adMediaArea).childClickDisable(true)
            adView.setBackgroundColor(adView.context.resources.getColor(R.color.ad_flow_bg_fb))
        } else {
            //Admob原设计：内容拦截，背景不用拦截
            adView.findViewById<GpClickInterceptOptLayout>(R.id.adMediaArea).childClickDisable(false)
            adView.background = adView.context.resources.getDrawable(R.drawable.ad_flow_bg)
        }

        // The non-AdMob branch replaces the background set just above with the container drawable.
        if (!ClickInterceptConfig.isAdmob(nativeAd)) {
            adView.callToActionView.background = adView.context.resources.getDrawable(R.drawable.flow_btn_bg_fb_ads)
            adView.background =
                adView.context.resources.getDrawable(R.drawable.dialog_ad_container_bg_fb)

            //设置barUi
            var mLayoutParams = adView.layoutParams as FrameLayout.LayoutParams
            // The cast assumes adView was added to this FrameLayout by attachAdView. A 15dp top
            // margin matches the 15dp bar below, so the bar fills the gap above the ad.
            mLayoutParams.setMargins(0, DimensionUtil.dp2px(15f), 0, 0)
            adView.layoutParams = mLayoutParams

            val bar = View(adView.context)
            bar.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtil.dp2px(15f))
            bar.setBackgroundColor(adView.context.resources.getColor(R.color.ad_flow_ads_divider_color))
            // The bar is added straight to this container, so the next attachAdView removes it
            // again.
            addView(bar)

            // A safe call because this layout id may not exist in the inflated view.
            adView.findViewById<GpClickInterceptOptLayout>(R.id.mediaAreaFlWrapper)?.childClickDisable(true)
        } else {
            adView.findViewById<GpClickInterceptOptLayout>(R.id.mediaAreaFlWrapper)?.childClickDisable(false)
        }

        // Any exception from setNativeAd is logged and swallowed, so the assets stay filled but
        // may not be registered.
        try {
            adView.setNativeAd(nativeAd)
        } catch (e: Exception) {
            AdLogger.log("GpFlowNativeUnifiedView", "adView.setNativeAd crash: ${GpFlowNativeUnifiedView::class.java.name}")
        }

    }

    /**
     * Does nothing unless both a cached ad and an already inflated adView exist.
     */
    fun showCachedAd(adId: String?) {
        val cachedNativeAd = NativeAdCache.getCachedAd(adId)
        val adView = this.adView
        if (cachedNativeAd != null && adView != null) {
            visibility = View.VISIBLE
            tipView?.visibility = View.VISIBLE
            populateUnifiedNativeAdView(cachedNativeAd, adView)
        }
    }

    /**
     * Order: attach the view hidden, show a pending or else a cached ad, then request a fresh ad
     * unless a pending ad was shown and needsReload is false.
     */
    override fun loadAd() {
        val adId = this.adId ?: return
        AdPreloader.markRequested(adId)
        if (adView == null) {
            attachAdView()
            visibility = View.GONE
            tipView?.visibility = View.GONE
        }

        // A pending ad takes priority over a cached one for the same adId.
        val nativeAdPending = NativeAdCache.getPendingAd(this.adId)
        if (nativeAdPending != null && adView != null) {
            visibility = View.VISIBLE
            tipView?.visibility = View.VISIBLE
            // native cache pending cache
            AdLogger.log(TAG, "pending ad show")
            populateUnifiedNativeAdView(nativeAdPending, adView!!)
            // Skips the network request when the pending ad shown above does not need a reload.
            if (!NativeAdCache.needsReload(this.adId)) {
                return
            }
        } else {
            // native ad cache
            val cachedNativeAd = NativeAdCache.getCachedAd(this.adId)
            val adView = this.adView
            if (cachedNativeAd != null && adView != null) {
                visibility = View.VISIBLE
                tipView?.visibility = View.VISIBLE
                populateUnifiedNativeAdView(cachedNativeAd, adView)
            }
        }
        val builder = AdLoader.Builder(ctx, adId)
            .withAdListener(object : GpAdListenerAdapter(this@GpFlowNativeUnifiedView.adId) {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    super.onAdFailedToLoad(adError)
                    AdLogger.log(TAG, "onAdFailedToLoad $adError ${this@GpFlowNativeUnifiedView.hashCode()}")
                    // native ad cache
                    if (getAdId() != null && NativeAdCache.getCachedAd(getAdId()) != null) {
                        showCachedAd(getAdId())
                        return
                    }
                    // set flag
                    if (getAdId() != null) {
                        NativeAdCache.setLoadState(getAdId(), -925)
                    }
                    // An ad that is already bound stays visible even though this reload failed.
                    if (currentNativeAd != null) {
                        return
                    }
                    visibility = View.GONE
                    tipView?.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    AdLogger.log(TAG, "onAdLoaded${this@GpFlowNativeUnifiedView.hashCode()}")
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    // The tip is added only on the first impression; the parent check stops it
                    // from being added twice.
                    if (tipView?.parent == null) {
                        this@GpFlowNativeUnifiedView.addView(tipView)
                    }
                }
            })
        // Each loaded ad is passed to onNativeAdLoaded on this same view.
        builder.forNativeAd { nativeAd ->
                onNativeAdLoaded(this@GpFlowNativeUnifiedView, nativeAd)
            }
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    .setMediaAspectRatio(2)
                    .build())
            .build()
        val adLoader = builder.build()
        AdLogger.log(TAG, "request ${hashCode()}")
        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * The AdContainer lifecycle hooks have empty bodies; ads are released only when
     * onNativeAdLoaded replaces them.
     */
    override fun resume() {
    }

    override fun pause() {
    }

    override fun destroy() {
    }
    /**
     * Marks the view as attached, so later loads skip putCachedAd unless the pending-ad check
     * applies.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachToWindow = true
    }

    /**
     * Once detached, any newly loaded ad is also written to the cache.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attachToWindow = false
    }
}
