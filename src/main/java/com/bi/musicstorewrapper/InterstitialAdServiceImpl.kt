/*
 * Wraps InterstitialAdHelper for the music store and always uses the music interstitial id from
 * AdIdsProvider. Each call reads that id again and does nothing, or reports false, when the id is
 * empty. onAdLoad loads only if no ad is ready, while onAdDestroy always requests a new load.
 */
package com.bi.musicstorewrapper

import android.app.Activity
import android.text.TextUtils
import com.ai.fly.utils.InterstitialAdHelper
import com.bi.musicstore.music.MusicInterstitialAdService
import app.ads3.AdIdsProvider

class InterstitialAdServiceImpl : MusicInterstitialAdService {

    override fun hadInterAdLoaded(adId: String): Boolean {
        val bannerId =
            AdIdsProvider.getGpAdIds()?.musicInterAdId

        // A null id set or a null or empty musicInterAdId gives false without calling the helper.
        return if (bannerId.isNullOrEmpty()) {
            false
        } else {
            // Asks the interstitial helper whether the ad for the configured id is loaded.
            InterstitialAdHelper.isInterstitialReady(AdIdsProvider.getGpAdIds()!!.musicInterAdId!!)
        }
    }

    override fun onAdDestroy() {
        // getGpAdIds() must return non-null here; the empty check covers only the id.
        val adId = AdIdsProvider.getGpAdIds()!!.musicInterAdId
        if (TextUtils.isEmpty(adId)) {
            return
        }
        // Unlike onAdLoad, this reloads after every destroy whether or not an ad is already
        // cached.
        InterstitialAdHelper.loadInterstitial(adId!!)
    }

    override fun onAdLoad() {
        val adId = AdIdsProvider.getGpAdIds()!!.musicInterAdId
        if (TextUtils.isEmpty(adId)) {
            return
        }
        InterstitialAdHelper.loadInterstitialIfNotReady(adId!!, null)
    }

    override fun onAdShow(activity: Activity?) {
        val adId =
            AdIdsProvider.getGpAdIds()!!.musicInterAdId
        if (TextUtils.isEmpty(adId)) {
            return
        }
        // A null activity is passed straight to the helper.
        InterstitialAdHelper.showInterstitial(activity, adId)
    }
}
