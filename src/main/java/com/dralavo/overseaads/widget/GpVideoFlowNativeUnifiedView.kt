/*
 * Shows a Google Mobile Ads native ad inside a FrameLayout by inflating a layout into a
 * NativeAdView, binding its headline, body, call-to-action, icon and media, and sizing the media
 * area. loadAd first shows a pending or cached ad from NativeAdCache if one exists, then requests
 * a fresh ad. On success, the fresh ad replaces the previously bound one, is stored in the cache,
 * and is bound to the view. If the view is detached, it is also kept as pending. On failure, the
 * view falls back to the cached ad or hides itself. adView, tipView, currentNativeAd and
 * attachToWindow are shared between these paths. The view must be inflated through rebuildAdView
 * before any ad can be bound.
 */
package com.dralavo.overseaads.widget

import lib.ads.support.AdPreloader
import lib.ads.support.AdContainer
import lib.ads.support.GpAdListenerAdapter
import lib.ads.support.AdLogger
import lib.ads.support.ClickInterceptConfig
import lib.ads.support.DimensionUtil
import lib.ads.support.NativeAdCache
import lib.ads.support.TipViewFactory
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.dralavo.overseaads.R

/**
 * Only the secondary constructors set the media sizes and the initial hidden state. A null adId
 * makes loadAd return at once.
 */
class GpVideoFlowNativeUnifiedView constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int,
    private val adId: String?
) : FrameLayout(context, attrs, defStyle), AdContainer {

    /**
     * Used both to inflate the ad layout and to build the AdLoader.
     */
    private val ctx = context
    /**
     * Stays null until getUnifiedNativeAdView inflates it. loadAd and showNativeAd call
     * rebuildAdView when it is still null.
     */
    private var adView: NativeAdView? = null
    /**
     * Set by onAttachedToWindow and onDetachedFromWindow. showNativeAd reads it to decide whether
     * a fresh ad must also be stored as pending.
     */
    private var attachToWindow = false
    /**
     * Holds the last ad passed to populateAdView. showNativeAd destroys it before binding a newer
     * ad.
     */
    private var currentNativeAd: NativeAd? = null
    /**
     * Created once alongside adView. It is shown and hidden together with this container and
     * re-added to it on every impression.
     */
    private var tipView: View? = null

    /**
     * native广告高宽
     */
    private var mediaViewWidthPx = -1
    /**
     * A value of zero or less means use the default size: WRAP_CONTENT width and 92dp height,
     * applied in updateMediaLayout.
     */
    private var mediaViewHeightPx = -1

    /**
     * @param adId         广告位
     * @param mediaViewWidthPx    media view 宽度
     * @param mediaViewHeightPx media view 高度
     */
    constructor(
        context: Context,
        mediaViewWidthPx: Int = -1,
        mediaViewHeightPx: Int = -1,
        adId: String
    ) : this(context, null, mediaViewWidthPx, mediaViewHeightPx, adId)

    /**
     * @param adId         广告位
     * @param mediaViewWidthPx    media view 宽度
     * @param mediaViewHeightPx media view 高度
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        mediaViewWidthPx: Int,
        mediaViewHeightPx: Int,
        adId: String
    ) : this(context, attrs, 0, adId) {
        // The sizes are stored before any inflation, so the first rebuildAdView call sizes the
        // media area with them.
        this.mediaViewWidthPx = mediaViewWidthPx
        this.mediaViewHeightPx = mediaViewHeightPx
        //默认隐藏，等待广告加载
        val lp = ViewGroup.LayoutParams(-1, -2)
        // (-1, -2) means MATCH_PARENT width and WRAP_CONTENT height. The container starts GONE and
        // becomes visible only when an ad is bound.
        layoutParams = lp
        visibility = View.GONE
        tipView?.visibility = View.GONE
    }

    /**
     * Inflates with a null root, so the view has no parent and the caller must add it. Both adView
     * and tipView are created at most once and reused afterwards.
     */
    private fun getUnifiedNativeAdView(): NativeAdView {
        if (adView == null) {
            adView = inflate(ctx, R.layout.ad_video_flow_native_unified, null) as NativeAdView
        }
        if (tipView == null) {
            tipView = TipViewFactory.create(context)
        }
        return adView!!
    }

    /**
     * removeAllViews also drops tipView. updateMediaLayout runs after inflation because it does
     * nothing while adView is null.
     */
    fun rebuildAdView() {
        removeAllViews()
        getUnifiedNativeAdView()
        updateMediaLayout()
        addView(adView)
    }

    /**
     * Any other parent is removed first, but this method does not add adView to this container. A
     * null body or call-to-action becomes INVISIBLE and keeps its space, while a null icon hides
     * both the icon and adContainerView with GONE.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    fun populateAdView(currentNativeAd: NativeAd, adView: NativeAdView) {
        try {
            val parent = adView.parent
            // A failure while detaching is only logged, and binding carries on.
            if (parent != null && parent != this && parent is ViewGroup) {
                AdLogger.log(TAG, "adView.parent this false: ${javaClass.name}")
                parent.removeView(adView)
            }
        } catch (e: Exception) {
            AdLogger.log(TAG, "GpNativeBannerUnifiedView populateUnifiedNativeAdView error :$e")
        }

        this.currentNativeAd = currentNativeAd

        // 设置文本组件。
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        // The asset views are registered before setNativeAd so the SDK can attach to them.
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.mediaView = adView.findViewById(R.id.ad_media)

        (adView.headlineView as TextView).text = currentNativeAd.headline
        adView.mediaView.mediaContent = currentNativeAd.mediaContent
        if (currentNativeAd.body == null) {
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = currentNativeAd.body
        }
        if (currentNativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as TextView).text = currentNativeAd.callToAction
        }

        // isClickAllowed picks the button background here and, just below, whether the media
        // wrapper's child clicks are disabled and which ad background is used.
        adView.callToActionView.background = if (!ClickInterceptConfig.isClickAllowed(currentNativeAd)) {
            adView.context.resources.getDrawable(R.drawable.flow_btn_bg_fb_ads)
        } else {
            adView.context.resources.getDrawable(R.drawable.flow_btn_bg)
        }
        if (!ClickInterceptConfig.isClickAllowed(currentNativeAd)) {
            // The safe call skips this step when the layout has no mediaAreaFl wrapper.
            adView.findViewById<GpClickInterceptOptLayout>(R.id.mediaAreaFlWrapper)?.childClickDisable(true)
            adView.setBackgroundColor(adView.context.resources.getColor(R.color.ad_flow_bg_fb))
        } else {
            adView.findViewById<GpClickInterceptOptLayout>(R.id.mediaAreaFlWrapper)?.childClickDisable(false)
            adView.background = adView.context.resources.getDrawable(R.drawable.ad_flow_bg)
        }

        // adContainerView is shown or hidden together with the icon.
        val adContainerView = adView.findViewById<View>(R.id.adContainerView)
        // 只有当应用图标为空时，才应该隐藏图标ImageView。
        if (currentNativeAd.icon == null) {
            (adView.iconView as ImageView).visibility = View.GONE
            adContainerView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                currentNativeAd.icon
                    ?.drawable
            )
            (adView.iconView as ImageView).visibility = View.VISIBLE
            adContainerView.visibility = View.VISIBLE
        }

        try {
            // An exception here is logged and not rethrown, so the text and images already bound
            // stay on screen.
            adView.setNativeAd(currentNativeAd)
        } catch (e: Exception) {
            AdLogger.log(TAG, "adView.setNativeAd crash ${GpVideoFlowNativeUnifiedView::class.java.name}")
        }
    }

    /**
     * 更新广告视图及 media 区域布局
     */
    fun updateMediaLayout() {
        // Makes adView fill this container in both directions (-1, -1).
        val lp = ViewGroup.LayoutParams(-1, -1)
        adView?.layoutParams = lp
        //获取GoogleNative 的MediaView布局容器
        val mediaAreaFl =
            adView?.findViewById<FrameLayout>(
                R.id.mediaAreaFl
            )
        if (mediaAreaFl != null) {
            // For example, width 0 gives WRAP_CONTENT, width 320 gives 320px, and height -1 gives
            // dp2px(92f).
            val width: Int = if (this.mediaViewWidthPx <= 0) {
                ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                this.mediaViewWidthPx
            }
            val height: Int = if (this.mediaViewHeightPx <= 0) {
                (DimensionUtil.dp2px(92f))
            } else {
                this.mediaViewHeightPx
            }

            // These params, with a 2dp top margin, replace whatever the inflated layout set on
            // mediaAreaFl.
            val mediaViewLp = LinearLayout.LayoutParams(width, height)
            mediaViewLp.topMargin = DimensionUtil.dp2px(2f)
            mediaAreaFl.layoutParams = mediaViewLp
        }
    }

    override fun destroy() {

    }

    override fun pause() {

    }

    override fun resume() {

    }

    override fun createAdView(
        context: Context,
        mediaViewWidthPx: Int,
        mediaHeightPx: Int,
        adId: String
    ): View? = null

    /**
     * Acts only when the cache holds an ad for adId and the view is already inflated. Otherwise
     * the visibility stays unchanged.
     */
    fun showCachedAd(adId: String) {
        val nativeAd = NativeAdCache.getAd(adId)
        val adView = adView
        if (nativeAd != null && adView != null) {
            this@GpVideoFlowNativeUnifiedView.visibility = View.VISIBLE
            tipView?.visibility = View.VISIBLE
            populateAdView(nativeAd, adView)
        }
    }

    override fun loadAd() {
        // With a null adId, nothing is preloaded, shown or requested.
        val unitId = adId ?: return

        //预加载缓存广告
        AdPreloader.preload(unitId)

        // On the first load the view is inflated but kept hidden until an ad is actually bound.
        if (adView == null) {
            //先恢复再加载
            rebuildAdView()
            visibility = View.GONE
            tipView?.visibility = View.GONE
        }
        //获取待展示的连续加载缓存广告
        val pendingAd: NativeAd? = NativeAdCache.getPendingAd(adId)
        // A pending ad takes priority over the plain cached ad for the same unit.
        if (pendingAd != null && adView != null) {
            this@GpVideoFlowNativeUnifiedView.visibility =
                View.VISIBLE
            tipView?.visibility = View.VISIBLE
            AdLogger.log(TAG, "pending ad show")
            populateAdView(pendingAd, adView!!)
        } else {
            showCachedAd(unitId)
        }

        // Each loadAd call builds a new loader with its own listener. The callbacks run later,
        // after this method has returned.
        val builder = AdLoader.Builder(ctx, unitId!!)
            .withAdListener(object : GpAdListenerAdapter(adId) {
                override fun onAdClicked() {
                    super.onAdClicked()
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    // On failure, a cached ad for the unit is shown if there is one. Otherwise the
                    // load state -925 is recorded and the view is hidden.
                    if (adId != null && NativeAdCache.getAd(adId) != null) {
                        //加载失败时，恢复缓存的广告
                        showCachedAd(adId)
                    } else {
                        if (adId != null) {
                            NativeAdCache.updateLoadState(
                                adId,
                                -925
                            )
                        }
                        this@GpVideoFlowNativeUnifiedView.visibility =
                            View.GONE
                        tipView?.visibility = View.GONE
                    }
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    // tipView is detached from any current parent and re-added on every
                    // impression; rebuildAdView's removeAllViews also clears it.
                    (tipView?.parent as? ViewGroup)?.removeView(tipView)
                    this@GpVideoFlowNativeUnifiedView.addView(tipView)
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                }
            })
        // On success, in order: show the container, destroy the previous ad, cache the new one,
        // inflate if needed, bind, store it as pending when detached, and record state 925.
        builder.forNativeAd { unifiedNativeAd ->
            fun showNativeAd(unitView: GpVideoFlowNativeUnifiedView, unifiedNativeAd: NativeAd) {
                unitView.visibility = View.VISIBLE
                tipView?.visibility = View.VISIBLE

                //销毁之前广告
                currentNativeAd?.destroy()

                // Caching the ad lets showCachedAd and the failure fallback reuse it later.
                NativeAdCache.putAd(adId, unifiedNativeAd)

                // rebuildAdView always assigns adView, so the binding below runs after this.
                if (adView == null) {
                    //先恢复再加载
                    rebuildAdView()
                }

                adView?.let {
                    populateAdView(unifiedNativeAd, it)
                }
                //广告视图不可用或未附加到窗口时，缓存为待展示广告
                if (adView == null || !attachToWindow) {
                    // A pending ad is shown first by the next loadAd call.
                    NativeAdCache.putPendingAd(adId, unifiedNativeAd)
                }
                NativeAdCache.updateLoadState(
                    adId,
                    925
                )
            }

            // The local function receives this view and the delivered ad.
            showNativeAd(this@GpVideoFlowNativeUnifiedView, unifiedNativeAd)
        }
        // Sends a default AdRequest with no extra targeting.
        builder.build().loadAd(AdRequest.Builder().build())
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Read only by showNativeAd.
        attachToWindow = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attachToWindow = false
    }

    companion object {

        /**
         * Log tag passed to AdLogger.
         */
        private const val TAG = "GpVideoFlowNativeUnifiedView"
        private const val ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"
    }

}
