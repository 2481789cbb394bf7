/*
 * loadAd creates one ATNative per view and either shows an ad the SDK already holds or requests
 * one. Both paths end in show, which replaces any previous NativeAd, builds an ATNativeAdView and
 * swaps it in. Express ads are rendered by the SDK; other ads get a media-plus-text layout. pause,
 * resume and destroy forward to the current NativeAd, and once destroyed is set, later show calls
 * discard their ad.
 */
package com.dralavo.toponads.widget

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.log2.LogFacade
import com.anythink.core.api.AdError
import com.anythink.nativead.api.ATNative
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeNetworkListener
import com.anythink.nativead.api.ATNativePrepareInfo
import com.anythink.nativead.api.NativeAd

/**
 * A TopOn native ad in a view: template ads are drawn by the SDK, the others get a media area of
 * [mediaWidth] x [mediaHeight] px (non-positive: the media's own size, or the full width when
 * stacked) and title, text and call to action beside it ([horizontal]) or below it. The view
 * stays hidden until an ad is shown; [listener] gets whether one was.
 */
abstract class TopOnNativeAdView(
    context: Context,
    private val mediaWidth: Int,
    private val mediaHeight: Int,
    private val adId: String,
    private val listener: ((Boolean) -> Unit)?,
    private val horizontal: Boolean
) : FrameLayout(context) {

    /**
     * Created on the first loadAd and reused afterwards, so repeated calls share one loader and
     * its listener.
     */
    private var atNative: ATNative? = null
    /**
     * The ad on screen; show releases it before taking a new one, and destroy clears it.
     */
    private var nativeAd: NativeAd? = null
    /**
     * Set by destroy and never reset, so an ad that arrives afterwards is released at once and not
     * shown.
     */
    private var destroyed = false

    init {
        visibility = View.GONE
    }

    /**
     * Shows an ad that the SDK already holds for this id (a preloaded one) at once, otherwise
     * requests one.
     */
    fun loadAd() {
        if (adId.isEmpty()) {
            // The caller still hears about the empty id, as a false result.
            listener?.invoke(false)
            return
        }
        val native = atNative ?: ATNative(context, adId, object : ATNativeNetworkListener {
            override fun onNativeAdLoaded() {
                // Reads the ad through the atNative field, which the also block below has set
                // before any request is made.
                val ad = atNative?.nativeAd
                if (ad != null) show(ad) else listener?.invoke(false)
            }

            override fun onNativeAdLoadFail(adError: AdError) {
                LogFacade.info(javaClass.simpleName, "native $adId failed: ${adError.code} ${adError.desc}")
                listener?.invoke(false)
            }
        }).also { atNative = it }
        // An ad the SDK already holds is shown without a new request.
        val ready = native.nativeAd
        if (ready != null) show(ready) else native.makeAdRequest()
    }

    fun pause() {
        nativeAd?.onPause()
    }

    fun resume() {
        nativeAd?.onResume()
    }

    fun destroy() {
        destroyed = true
        nativeAd?.destory()
        nativeAd = null
        removeAllViews()
    }

    private fun show(ad: NativeAd) {
        if (destroyed) {
            // A load that finishes after destroy would otherwise put an ad back into the cleared
            // view.
            ad.destory()
            return
        }
        // Only one NativeAd is kept: the previous one is released before the new one replaces it.
        nativeAd?.destory()
        nativeAd = ad
        val adView = ATNativeAdView(context)
        if (ad.isNativeExpress) {
            ad.renderAdContainer(adView, null)
        } else {
            val material = ad.adMaterial
            if (material == null) {
                // Nothing is shown, but nativeAd already holds this ad, so a later destroy still
                // releases it.
                listener?.invoke(false)
                return
            }
            val root = LinearLayout(context)
            root.orientation = if (horizontal) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
            val media = FrameLayout(context)
            // The media frame is added even when the SDK gives no media view, so the click list
            // below always has it.
            material.getAdMediaView(adView, mediaWidth)?.let { media.addView(it) }
            // For example, mediaWidth 0 with horizontal true wraps the media's width, while with
            // horizontal false the media spans the row; mediaHeight 0 wraps its height.
            root.addView(media, LinearLayout.LayoutParams(
                if (mediaWidth > 0) mediaWidth else if (horizontal) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT,
                if (mediaHeight > 0) mediaHeight else ViewGroup.LayoutParams.WRAP_CONTENT))
            val texts = LinearLayout(context)
            texts.orientation = LinearLayout.VERTICAL
            val title = TextView(context).apply {
                text = material.title
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
            }
            val desc = TextView(context).apply {
                text = material.descriptionText
                maxLines = 2
                ellipsize = TextUtils.TruncateAt.END
            }
            val cta = TextView(context).apply {
                text = material.callToActionText
                // An empty call to action takes no space.
                visibility = if (TextUtils.isEmpty(material.callToActionText)) View.GONE else View.VISIBLE
            }
            texts.addView(title)
            texts.addView(desc)
            texts.addView(cta)
            // Beside the media the texts get width 0 and weight 1, taking the width the media
            // leaves; when stacked they span the full width.
            root.addView(texts, LinearLayout.LayoutParams(
                if (horizontal) 0 else ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                if (horizontal) 1f else 0f))
            // The container is rendered first, then prepare registers the views, so taps on the
            // title, text, button or media reach the SDK.
            ad.renderAdContainer(adView, root)
            ad.prepare(adView, ATNativePrepareInfo().apply {
                setParentView(root)
                setTitleView(title)
                setDescView(desc)
                setCtaView(cta)
                setClickViewList(listOf<View>(title, desc, cta, media))
            })
        }
        // Clears any earlier ad view, so the frame holds only the new ATNativeAdView.
        removeAllViews()
        addView(adView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        visibility = View.VISIBLE
        // True is reported only here, after the view is made visible.
        listener?.invoke(true)
    }
}
