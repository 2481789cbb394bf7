package com.dralavo.toponads.util

import android.app.Activity
import app.host.ActionCallback
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.dralavo.commonutil.system.RuntimeContext

/**
 * TopOn rewarded videos, one ATRewardVideoAd per ad id.
 *
 * [present] loads an ad and reports to an ActionCallback, whose names are not the ad events:
 * onSkip = loaded, onResult = load failed, onShow = opened, onConfirm = failed to show,
 * onClose = reward earned, onCancel = closed (the callers' comments give the same table).
 * [open] shows a loaded ad; [isSupported] tells whether one is loaded.
 */
class RewardAdManager private constructor() {

    private val ads = HashMap<String, ATRewardVideoAd>()
    private val listeners = HashMap<String, ATRewardVideoListener>()

    private fun adFor(adId: String): ATRewardVideoAd = ads.getOrPut(adId) {
        ATRewardVideoAd(RuntimeContext.getApplicationContext(), adId).apply {
            setAdListener(EventForwarder(adId))
        }
    }

    fun isSupported(adId: String?): Boolean = adId != null && ads[adId]?.isAdReady == true

    /**
     * Does nothing without an activity or for an id that was never loaded.
     */
    fun open(activity: Activity?, adId: String?) {
        activity ?: return
        val ad = adId?.let { ads[it] } ?: return
        ad.show(activity)
    }

    fun present(activity: Activity?, adId: String?, callback: ActionCallback?) {
        adId ?: return
        listeners[adId] = CallbackListener(adId, callback)
        adFor(adId).load()
    }

    /**
     * Loads and shows one ad. [onLoadResult] gets whether it loaded, [onReward] runs when the
     * reward is earned and [onDismiss] when the ad is closed or cannot be shown.
     */
    fun requestAuthorization(
        activity: Activity?,
        adId: String?,
        onLoadResult: ((Boolean) -> Unit)?,
        onReward: (() -> Unit)?,
        onDismiss: (() -> Unit)?
    ) {
        adId ?: return
        listeners[adId] = object : ATRewardVideoListener {
            override fun onRewardedVideoAdLoaded() {
                onLoadResult?.invoke(true)
                open(activity, adId)
            }

            override fun onRewardedVideoAdFailed(adError: AdError) {
                onLoadResult?.invoke(false)
            }

            override fun onRewardedVideoAdPlayStart(adInfo: ATAdInfo) {
            }

            override fun onRewardedVideoAdPlayEnd(adInfo: ATAdInfo) {
            }

            override fun onRewardedVideoAdPlayFailed(adError: AdError, adInfo: ATAdInfo) {
                onDismiss?.invoke()
            }

            override fun onRewardedVideoAdClosed(adInfo: ATAdInfo) {
                if (listeners[adId] === this) listeners.remove(adId)
                onDismiss?.invoke()
            }

            override fun onRewardedVideoAdPlayClicked(adInfo: ATAdInfo) {
            }

            override fun onReward(adInfo: ATAdInfo) {
                onReward?.invoke()
            }
        }
        adFor(adId).load()
    }

    /** Hands the SDK's events of one id to the listener last set for it. */
    private inner class EventForwarder(private val adId: String) : ATRewardVideoListener {

        private val listener: ATRewardVideoListener?
            get() = listeners[adId]

        override fun onRewardedVideoAdLoaded() {
            listener?.onRewardedVideoAdLoaded()
        }

        override fun onRewardedVideoAdFailed(adError: AdError) {
            listener?.onRewardedVideoAdFailed(adError)
        }

        override fun onRewardedVideoAdPlayStart(adInfo: ATAdInfo) {
            listener?.onRewardedVideoAdPlayStart(adInfo)
        }

        override fun onRewardedVideoAdPlayEnd(adInfo: ATAdInfo) {
            listener?.onRewardedVideoAdPlayEnd(adInfo)
        }

        override fun onRewardedVideoAdPlayFailed(adError: AdError, adInfo: ATAdInfo) {
            listener?.onRewardedVideoAdPlayFailed(adError, adInfo)
        }

        override fun onRewardedVideoAdClosed(adInfo: ATAdInfo) {
            // The callback of [present] is let go with its ad's close, so no screen is kept.
            val l = listener
            if (l is CallbackListener) listeners.remove(adId)
            l?.onRewardedVideoAdClosed(adInfo)
        }

        override fun onRewardedVideoAdPlayClicked(adInfo: ATAdInfo) {
            listener?.onRewardedVideoAdPlayClicked(adInfo)
        }

        override fun onReward(adInfo: ATAdInfo) {
            listener?.onReward(adInfo)
        }
    }

    /** Maps the SDK's events to the ActionCallback of [present]. */
    private class CallbackListener(private val adId: String, private val callback: ActionCallback?) :
        ATRewardVideoListener {

        override fun onRewardedVideoAdLoaded() {
            callback?.onSkip(adId)
        }

        override fun onRewardedVideoAdFailed(adError: AdError) {
            callback?.onResult(adId, adError.code, adError.desc)
        }

        override fun onRewardedVideoAdPlayStart(adInfo: ATAdInfo) {
            callback?.onShow(adId)
        }

        override fun onRewardedVideoAdPlayEnd(adInfo: ATAdInfo) {
        }

        override fun onRewardedVideoAdPlayFailed(adError: AdError, adInfo: ATAdInfo) {
            callback?.onConfirm(adId, adError.desc, adError.code)
        }

        override fun onRewardedVideoAdClosed(adInfo: ATAdInfo) {
            callback?.onCancel(adId)
        }

        override fun onRewardedVideoAdPlayClicked(adInfo: ATAdInfo) {
        }

        override fun onReward(adInfo: ATAdInfo) {
            callback?.onClose(adId)
        }
    }

    companion object {
        @JvmStatic
        val instance: RewardAdManager by lazy { RewardAdManager() }
    }
}
