/*
 * Places a banner ad into a FrameLayout supplied by the host and passes lifecycle calls on to its
 * loader. createAdView builds a new loader and view on each call and keeps both in fields, so
 * destroy, pause and resume act on the latest pair. destroy detaches the view and clears both
 * fields.
 */
package com.bi.musicstorewrapper

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ai.fly.login.LoginService
import com.ai.fly.utils.ScreenUtil
import com.bi.musicstore.music.IAdService
import app.ads3.AdIdsProvider
import adloader.AdLoader
import adservice.AdServiceProvider
import tv.athena.core.axis.Axis

class AdServiceImpl : IAdService {

    var bannerAdLoader: AdLoader? = null
    var adView: View? = null

    override fun createAdView(activity: Activity, container: FrameLayout): View? {
        // Members get no banner: null is returned before any view is built or removed.
        if (Axis.getService(LoginService::class.java)!!.isMember) {
            return null
        }

        val gpAdIds = AdIdsProvider.getGpAdIds()
        if (gpAdIds == null) {
            return null
        }

        val bannerId = gpAdIds.musicSelectAdId

        if (bannerId.isNullOrEmpty()) {
            return null
        }

        // The view from the previous call is removed from this container before it is replaced, so
        // repeated calls don't stack banners.
        adView?.let {
            container.removeView(it)
        }

        // When no ad service is available, bannerAdLoader and adView keep their values from an
        // earlier call, and that earlier view is added back below.
        AdServiceProvider.getInstance().getAdService()?.let {
            bannerAdLoader = it.createBannerAdLoader()
            adView = bannerAdLoader!!.createAdView(
                activity,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                bannerId,
                null
            )
        }

        adView?.let {
            // The banner fills the width at a fixed height of 60dp, whatever size was passed to
            // the loader.
            container.addView(it, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtil.dpToPx(activity, 60f),
            ))
        }
        bannerAdLoader?.loadAd()
        return adView
    }

    override fun destroy() {
        bannerAdLoader?.destroy()
        bannerAdLoader = null
        adView?.apply {
            // The view is detached from whichever parent it has, not only the last container, so
            // the next createAdView starts with no banner attached.
            if (parent is ViewGroup) {
                (parent as ViewGroup).removeView(this)
            }
        }
        adView = null
    }

    override fun pause() {
        bannerAdLoader?.pause()
    }

    override fun resume() {
        bannerAdLoader?.resume()
    }

}
