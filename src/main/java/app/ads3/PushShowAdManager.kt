/*
 * Decides from a push action URL whether a push interstitial should appear, then loads and shows
 * it through InterstitialAdHelper using pushInterstitialAdId from AdIdsProvider. The showAds flag,
 * set by parseShowAdFlag, gates both reloadAds and showPushInterstitial, so parsing must run first
 * or neither does anything.
 */
package app.ads3

import android.app.Activity
import android.content.Context
import android.net.Uri
import app.log2.LogFacade
import com.ai.fly.base.service.IndiaCheckService
import com.ai.fly.utils.InterstitialAdHelper
import tv.athena.core.axis.Axis

object PushShowAdManager {
    private var showAds = false

    fun reloadAds(context: Context?) {
        if (showAds && context != null) {
            AdIdsProvider.getAdmobIds()?.pushInterstitialAdId?.let {
                InterstitialAdHelper.loadInterstitialIfNotReady(it,null)
            }

            LogFacade.debug("PushShowAdManager","reloadAD---")
        }
    }

    /**
     * A null service counts as not disabled. getBooleanQueryParameter gives false when the
     * parameter is missing, "false" or "0"; for example, "?isNeedShowAd=1" sets the flag true.
     */
    fun parseShowAdFlag(actionUrl:String) {
        //IndiaCheckService 禁用广告加载时不显示广告
        if(Axis.getService(IndiaCheckService::class.java)?.admobAdLoadDisable() == true){
            showAds = false
        }else{
            val uri = Uri.parse(actionUrl)
            showAds = uri.getBooleanQueryParameter("isNeedShowAd", false)
            LogFacade.info("PushShowAdManager","isShowAds:$showAds")
        }
    }

    fun showPushInterstitial(activity: Activity?) {
        if (showAds && activity != null && (!activity.isFinishing)) {
            AdIdsProvider.getAdmobIds()?.pushInterstitialAdId?.let {
                // The flag is cleared only when an ad is ready, so an ad that has not loaded
                // leaves it set and a later screen tries again. The show call is made either way.
                if (InterstitialAdHelper.isInterstitialReady(it)) {
                    showAds = false
                }
                InterstitialAdHelper.showInterstitial(activity, it)
            }

        }
    }

    // The names callers use on their pages: a screen that opens, closes or takes a user action is
    // where a pending push interstitial is shown; the home screen starts loading it.

    fun attach(context: Context?) = reloadAds(context)

    fun onEnter(activity: Activity?) = showPushInterstitial(activity)

    fun onExit(activity: Activity?) = showPushInterstitial(activity)

    fun onPageShow(activity: Activity?) = showPushInterstitial(activity)

    fun onPageExit(activity: Activity?) = showPushInterstitial(activity)

    fun recordAction(activity: Activity?) = showPushInterstitial(activity)

    fun reportClick(activity: Activity?) = showPushInterstitial(activity)
}
