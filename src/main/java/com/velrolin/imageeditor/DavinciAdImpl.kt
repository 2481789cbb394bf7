package com.velrolin.imageeditor

import android.app.Activity
import android.text.TextUtils
import adservice.AdServiceProvider
import app.ads3.AdIdsProvider
import app.host.ActionCallback
import app.log2.LogFacade
import com.ai.fly.base.service.IndiaCheckService
import com.ai.fly.login.LoginService
import com.ai.fly.pay.AppAdService
import com.ai.fly.pay.inapp.widget.PayLoadingDialog
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.ToastUtil
import com.dralavo.davinci.DavinciAd
import tv.athena.core.axis.Axis

/**
 * Serves reward and interstitial ads for the editor; the reward result reaches the caller only
 * through rewardCallback, which the reward listener fires.
 */
class DavinciAdImpl : DavinciAd {

    private val tag = "DeDavinciAdImpl"

    /**
     * The callback names differ from what their log lines report; go by the log text when mapping
     * them to ad events.
     */
    private val rewardListener = object : ActionCallback {
        override fun onConfirm(adId: String?, errorMessage: String?, errorCode: String) {
            ToastUtil.show(RuntimeContext.getContext().getString(R.string.load_failed))
            LogFacade.info(tag, "rewardAdServiceListener onAdFailedToShow adId:$adId errorMessage:$errorMessage")
        }

        override fun onCancel(adId: String?) {
            LogFacade.debug(tag, "rewardAdServiceListener onClosed adId:$adId")
            // The reward is paid only if rewarded was set by onClose before this, and only for a
            // non-empty adId.
            if (!TextUtils.isEmpty(adId) && rewarded) {
                rewardCallback?.invoke()
            }
        }

        override fun onResult(adId: String?, errorCode: String, errorMessage: String?) {
            LogFacade.info(tag, "rewardAdServiceListener onAdLoadFailed adId:$adId errorMessage:$errorMessage")
            ToastUtil.show(RuntimeContext.getContext().getString(R.string.load_failed))
            loadingDialog?.dismiss()
        }

        override fun onClose(adId: String?) {
            LogFacade.info(tag, "rewardAdServiceListener onUserEarnedReward adId:$adId")
            // Arms the reward; onShow clears it again, so a fresh ad display resets the flag.
            rewarded = true
        }

        override fun onSkip(adId: String?) {
            LogFacade.info(tag, "rewardAdServiceListener onAdLoaded adId:$adId")
            // The dialog's activity is read after dismiss, so the ad opens on the same screen that
            // showed the spinner.
            loadingDialog?.dismiss()
            AdServiceProvider.getInstance().getAdService()?.rewardAdService()?.open(loadingDialog?.getActivity(), adId)
        }

        override fun onShow(adId: String?) {
            LogFacade.debug(tag, "rewardAdServiceListener onAdOpened adId:$adId")
            rewarded = false
        }
    }

    private var rewarded: Boolean = false
    private var loadingDialog: PayLoadingDialog? = null

    private var rewardCallback: (() -> Unit)? = null

    override fun preload(activity: Activity) {
        // Clears any earlier caller's reward so that a preload alone never pays out a stale
        // callback.
        rewardCallback = null
        val rewardId = AdIdsProvider.getAdIds()?.magicPictureLockRewardedAdId
        if (rewardId != null) {
            AdServiceProvider.getInstance().getAdService()?.rewardAdService()?.present(activity, rewardId, rewardListener)
        }
    }

    override fun showAd(activity: Activity, onUserEarnedReward: () -> Unit) {
        val indianService = Axis.getService(IndiaCheckService::class.java)
        // When admob loading is disabled the reward is granted at once with no ad.
        if (indianService != null && indianService.admobAdLoadDisable()) {
            onUserEarnedReward.invoke()
            return
        }
        // Throws if LoginService is not registered.
        val loginService = Axis.getService(LoginService::class.java)!!
        if (!loginService.isMember()) {
            rewardCallback = onUserEarnedReward
            val rewardId = AdIdsProvider.getAdIds()?.magicPictureLockRewardedAdId
                ?: (AdIdsProvider.getAdIds()?.materialRewardedAdIdV2)
            // Members skip the ad and get the reward directly in the else branch.
            showRewardOrLoad(activity, rewardId!!)
        } else {
            onUserEarnedReward.invoke()
        }
    }

    override fun hideAd(activity: Activity) {
        val service = Axis.getService(AppAdService::class.java)
        if (service != null) {
            val adIds = AdIdsProvider.getAdIds()
            service.showInterstitialAd(activity, adIds?.magicPictureSelectImageInterAdId, false)
        }
    }

    override fun destroyAd(activity: Activity) {
        val service = Axis.getService(AppAdService::class.java)
        if (service != null) {
            val adIds = AdIdsProvider.getAdIds()
            service.loadInterstitialAd(activity, adIds?.magicPictureSelectImageInterAdId)
        }
    }

    fun showRewardOrLoad(activity: Activity?, adId: String): Boolean {
        // A null ad service counts as not supported and takes the load path.
        val isRewarded = AdServiceProvider.getInstance().getAdService()?.rewardAdService()?.isSupported(adId)
        if (isRewarded == true) {
            AdServiceProvider.getInstance().getAdService()?.rewardAdService()?.open(activity, adId)
            return true
        } else {
            // Requests the ad and shows a spinner; onSkip or onResult dismisses it, and onSkip
            // then opens the ad.
            AdServiceProvider.getInstance().getAdService()?.rewardAdService()?.present(activity, adId, rewardListener)
            // Throws on a null activity on this path only.
            loadingDialog = PayLoadingDialog(activity!!)
            loadingDialog?.show()
            return true
        }
    }


}
