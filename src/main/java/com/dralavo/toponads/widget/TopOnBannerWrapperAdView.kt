/*
 * The frame holds one ATBannerView, set up once in init with the placement id and a listener.
 * loadAd starts a request, the listener's callbacks turn the frame's visibility on or off, and
 * destroy releases the SDK banner and empties the frame.
 */
package com.dralavo.toponads.widget

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import app.log2.LogFacade
import com.anythink.banner.api.ATBannerListener
import com.anythink.banner.api.ATBannerView
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError

/**
 * A TopOn banner. It stays hidden until a banner has loaded.
 */
class TopOnBannerWrapperAdView(context: Context, private val adId: String) : FrameLayout(context) {

    private val bannerView = ATBannerView(context)

    init {
        visibility = View.GONE
        bannerView.setPlacementId(adId)
        bannerView.setBannerAdListener(object : ATBannerListener {
            override fun onBannerLoaded() {
                visibility = View.VISIBLE
            }

            override fun onBannerFailed(adError: AdError) {
                LogFacade.info(TAG, "banner $adId failed: ${adError.code} ${adError.desc}")
                // The frame is hidden even if an earlier banner was showing; the failure is only
                // logged, and no retry is made here.
                visibility = View.GONE
            }

            override fun onBannerClicked(adInfo: ATAdInfo) {
            }

            override fun onBannerShow(adInfo: ATAdInfo) {
            }

            override fun onBannerClose(adInfo: ATAdInfo) {
                // A closed banner collapses the slot until a later load succeeds.
                visibility = View.GONE
            }

            override fun onBannerAutoRefreshed(adInfo: ATAdInfo) {
            }

            override fun onBannerAutoRefreshFail(adError: AdError) {
            }
        })
        addView(bannerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun loadAd() {
        // With an empty placement id no request is made and the frame stays gone.
        if (adId.isEmpty()) return
        bannerView.loadAd()
    }

    // The TopOn banner stops and restarts its own refresh with its visibility, so pause and
    // resume have nothing to do.
    fun pause() {
    }

    fun resume() {
    }

    fun destroy() {
        // Releases the SDK banner first, then detaches it from the frame.
        bannerView.destroy()
        removeAllViews()
    }

    private companion object {
        const val TAG = "TopOnBannerWrapperAdView"
    }
}
