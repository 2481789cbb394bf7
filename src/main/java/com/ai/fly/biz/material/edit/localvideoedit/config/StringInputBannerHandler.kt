/*
 * Fills a container with a banner ad for the string-input page. show loads it unless the user is a
 * member, IndiaCheckService disables ad loading, or no banner id is configured. Otherwise it
 * replaces the container's views with a full-width ad view 55dp high and then starts loading.
 */
package com.ai.fly.biz.material.edit.localvideoedit.config

import android.view.ViewGroup
import android.widget.FrameLayout
import adservice.AdServiceProvider
import interceptor.BannerHandler
import com.ai.fly.base.service.IndiaCheckService
import com.ai.fly.login.LoginService
import com.ai.fly.utils.ScreenUtil
import app.ads3.AdIdsProvider
import adloader.AdLoader
import tv.athena.core.axis.Axis
import tv.athena.util.RuntimeInfo

class StringInputBannerHandler : BannerHandler {

    /**
     * Replaced by a new loader on each show that gets past the checks.
     */
    var bannerLoader: AdLoader? = null

    override fun show(container: ViewGroup) {
        loadBannerAd(container)
    }

    private fun loadBannerAd(contentLayout: ViewGroup) {
        if (Axis.getService(LoginService::class.java)?.isMember() == true) return
        val indiaCheckService = Axis.getService(IndiaCheckService::class.java)
        if (indiaCheckService != null && indiaCheckService.admobAdLoadDisable()) {
            return
        }

        val ids = AdIdsProvider.instance.get() ?: return
        val adId = ids.stringInputPageBannerId ?: return
        // The container is emptied before the loader is created, so if no ad view is returned it
        // stays empty and loadAd is not called.
        contentLayout.removeAllViews()
        bannerLoader = AdServiceProvider.instance.getAdService()?.createBannerAdLoader()
        bannerLoader?.run {
            createAdView(
                contentLayout.context,
                adId = adId
            )?.also {
                it.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ScreenUtil.dpToPx(RuntimeInfo.appContext, 55f)
                )
                contentLayout.addView(it)
                bannerLoader?.loadAd()
            }
        }
    }

}
