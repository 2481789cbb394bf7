/*
 * Makes image input on a material wait behind an ad for users who are not members. preloadAd
 * registers this instance as the delegate of SwitchableInterceptor and may warm up an
 * interstitial. When the editor calls intercept, showAdIfAvailable uses the A/B value
 * inputBeanAdTest to pick an interstitial or a rewarded ad. The two listeners then dismiss the
 * loading dialog, pause and resume the fragment's video, and call proceed once the ad completes.
 * setActivity, setMaterialItem and setFragment must be called first, and release drops the
 * references and the delegate.
 */
package com.ai.fly.biz.material.edit.localvideoedit.config

import android.app.Activity
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import app.host.ActionCallback
import app.log2.LogFacade
import interceptor.InputCallback
import interceptor.InputInterceptor
import com.ai.fly.R
import com.ai.fly.base.service.ABTestService
import com.ai.fly.login.LoginService
import com.ai.fly.pay.inapp.widget.PayLoadingDialog
import com.ai.fly.utils.InterstitialAdHelper
import com.ai.fly.utils.MaterialAdUtils
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.ToastUtil
import com.yy.bi.videoeditor.interfaces.IVeBaseVideoHolder
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.mobile.util.pref.SharedPrefUtils
import interstitial.InterstitialListener
import app.ads3.AdIdsProvider
import adservice.AdServiceProvider
import tv.athena.core.axis.Axis

/**
 * 素材图片输入拦截器：非会员在受限素材上输入图片前，先展示插屏或激励广告
 */
class MaterialImgInputInterceptor : InputInterceptor {

    /**
     * Log tag shared by both ad listeners.
     */
    private val tag = "MaterialImgInputInterceptor"

    /**
     * Supplies the biId that is matched against stored reward records and is passed to every
     * MaterialAdUtils check; it is null until setMaterialItem.
     */
    private var materialItem: MaterialItem? = null

    /**
     * Hosts the ad and the loading dialog; while it is null, showAdIfAvailable returns false, so
     * input is not intercepted.
     */
    private var activity: Activity? = null

    /**
     * Kept from the latest intercept call so the asynchronous listeners can later report
     * onFinished or onAdCancelled.
     */
    private var callback: InputCallback? = null
    private var fragment: Fragment? = null

    // 是否激励广告完整回调
    private var rewardEarned: Boolean = false

    // 广告加载弹窗
    private var loadingDialog: PayLoadingDialog? = null

    // 是否使用激励广告
    private var useRewardAd = false

    /**
     * Bean updates are ignored, so the ad decision depends only on materialItem.
     */
    override fun onBeanUpdated(bean: InputBean?) {
    }

    /**
     * The callback is stored before the ad starts because it is only answered from listener
     * callbacks; a true result means the input waits for that answer.
     */
    override fun intercept(view: View?, callback: InputCallback?): Boolean {
        this.callback = callback
        return showAdIfAvailable()
    }

    /**
     * Only reports whether an ad would be needed; it shows nothing and stores no callback.
     */
    override fun interceptBean(bean: InputBean?): Boolean {
        return shouldShowAd()
    }

    /**
     * 广告观看完成后，通知回调并解锁物料
     */
    private fun proceed() {
        // The waiting input is released first, and then the material is unlocked.
        notifyFinished()
        MaterialAdUtils.unlock(materialItem)
    }

    /**
     * Runs only when an ad is needed. With inputBeanAdTest 0 it preloads the interstitial without
     * a listener, so the ad is only cached. Any other value sets useRewardAd, which release later
     * reads.
     */
    fun preloadAd() {
        if (shouldShowAd()) {
            val service = Axis.getService(ABTestService::class.java)!!
            val abInfo = service.curAbInfo
            val adIds = AdIdsProvider.getIds()
            // Without A/B info or ad ids, the method returns before SwitchableInterceptor is
            // touched.
            if (abInfo == null || adIds == null) {
                return
            }
            SwitchableInterceptor.clear()
            SwitchableInterceptor.setDelegate(this)

            if (abInfo.inputBeanAdTest == 0) {
                useRewardAd = false
                val materialImgInputInterAdId = adIds.materialInterstitialAdIdV2
                if (materialImgInputInterAdId != null) {
                    InterstitialAdHelper.loadInterstitialIfNotReady(materialImgInputInterAdId, null)
                }
            } else {
                useRewardAd = true
                // 激励广告
                val adPlatform = SharedPrefUtils.getString(R.string.pre_key_ad_platform)
                if (adPlatform == "FB") {
                } else {
                }
            }
        }
    }

    /**
     * 展示广告
     */
    fun showAdIfAvailable(): Boolean {
        // When no ad is needed, or there is no activity, the method returns false so the input
        // goes ahead at once.
        if (!shouldShowAd() || activity == null) {
            return false
        }

        val service = Axis.getService(ABTestService::class.java)!!
        val abInfo = service.curAbInfo
        val adIds = AdIdsProvider.getIds()
        if (abInfo == null || adIds == null) {
            return false
        }

        // A value of 0 selects the interstitial; any other value selects a rewarded ad.
        if (abInfo.inputBeanAdTest == 0) {
            val materialImgInputInterAdId = adIds.materialInterstitialAdIdV2
            return if (materialImgInputInterAdId != null) {
                showInterstitial(materialImgInputInterAdId)
            } else {
                false
            }
        } else {
            // 激励广告
            val adPlatform = SharedPrefUtils.getString(R.string.pre_key_ad_platform)
            // When the stored platform is "FB", no ad is shown: proceed runs right away and true
            // is returned.
            if (adPlatform == "FB") {
                proceed()
                return true
            } else {
                // If neither rewarded id is configured, the method gives up before choosing a
                // branch.
                if (adIds.materialRewardedAdIdV2 == null &&
                        adIds.inputLockMoreAdId == null) {
                    return false
                }

                // Lock-more materials use inputLockMoreAdId and all others use
                // materialRewardedAdIdV2. If the chosen id is missing, the result is false and the
                // other id is not tried.
                return if (MaterialAdUtils.isLockMore(materialItem)) {
                    if (adIds.inputLockMoreAdId != null) {
                        showRewardedAd(adIds.inputLockMoreAdId!!)
                    } else {
                        false
                    }
                } else {
                    if (adIds.materialRewardedAdIdV2 != null) {
                        showRewardedAd(adIds.materialRewardedAdIdV2!!)
                    } else {
                        false
                    }
                }
            }
        }
    }

    /**
     * 检查是否需要广告
     */
    private fun shouldShowAd(): Boolean {
        if (isVipMember()) {
            // VIP
            return false
        }

        // Each comma-separated entry has the form id&endSeconds. For example, an entry whose id
        // equals biId and whose end is 2000, checked at 1500 epoch seconds, means no ad is needed.
        // At 2000 or later the loop goes on to the next entry.
        try {
            val rewardMaterialsStr = SharedPrefUtils.getString(
                R.string.pre_key_reward_material_string, "")

            if (rewardMaterialsStr != null && rewardMaterialsStr.isNotEmpty()) {
                val rewardMaterials = rewardMaterialsStr.split(",")
                for (material in rewardMaterials) {
                    if (material.isNotEmpty()) {
                        val info = material.split("&")
                        if (info[0] == materialItem?.biId) {
                            val end_ts = info[1].toLong()
                            if ((end_ts > (System.currentTimeMillis() / 1000))) {
                                return false
                            }
                        }
                    }
                }
            }
        }catch (e: Exception){
            // A malformed entry (no "&", or an end that is not a number) aborts the scan, and the
            // limit checks below decide instead.
            e.printStackTrace()
        }

        // An ad is needed only when the image type is limited for this material and its limit has
        // been reached.
        if (!MaterialAdUtils.isTypeLimited(materialItem, "image")) {
            return false
        }
        return MaterialAdUtils.isLimitReached(materialItem, "image")
    }

    private fun notifyFinished() {
        callback?.onFinished()
    }

    /**
     * A cached ad is shown at once. Otherwise a load starts with interstitialAdListener, and a
     * loading dialog is shown until onAdLoaded or onLoadFailed dismisses it. Both paths return
     * true.
     */
    private fun showInterstitial(adId: String): Boolean {
        if (InterstitialAdHelper.isInterstitialReady(adId)) {
            activity?.apply {
                // 如果已经有缓存直接展示
                InterstitialAdHelper.showInterstitial(this, adId)
            }

            return true
        } else {
            // 加载广告，加载完成后再展示
            activity?.apply {
                InterstitialAdHelper.loadInterstitialIfNotReady(
                        adId,
                        interstitialAdListener
                )
            }

            loadingDialog = PayLoadingDialog(activity!!)
            loadingDialog?.show()
        }
        return true
    }

    /**
     * 展示激励广告
     */
    private fun showRewardedAd(adId: String): Boolean {
        // present reports back through rewardAdListener; its onSkip or onResult dismisses the
        // dialog that is opened next.
        val adService = AdServiceProvider.instance.getAdService()
        adService?.rewardAdService()?.present(activity!!, adId, rewardAdListener)
        loadingDialog = PayLoadingDialog(activity!!)
        loadingDialog?.show()
        return true
    }

    /**
     * Only onAdClosed with a non-empty placement calls proceed. The load and show failures only
     * toast and log, and neither calls the stored callback.
     */
    private val interstitialAdListener: InterstitialListener =
            object : InterstitialListener {

                override fun onLoadFailed(
                        placementId: String?,
                        errorCode: String,
                        errorMsg: String?) {
                    ToastUtil.show(RuntimeContext.getContext().getString(R.string.load_failed))
                    LogFacade.info(tag, "initialAdListener onAdLoadFailed errorMessage:" + errorMsg + " errorCode:" + errorCode)

                    loadingDialog?.dismiss()
                }

                override fun onAdLoaded(placementId: String?) {
                    loadingDialog?.dismiss()

                    // Shows the ad for the placement id that the loader reports, which is the adId
                    // passed in by showInterstitial.
                    activity?.let { InterstitialAdHelper.showInterstitial(it, placementId) }
                }

                override fun onAdShowFailed(errorMsg: String?, errorCode: String) {
                    ToastUtil.show(RuntimeContext.getContext().getString(R.string.load_failed))
                    LogFacade.info(tag, "initialAdListener onAdFailedToShow errorMessage:" + errorMsg + " errorCode:" + errorCode)
                }

                override fun onAdShown(placementId: String?) {
                    LogFacade.debug(tag, "initialAdListener onAdOpened adId:$placementId")

                    // The cast throws unless the fragment set through setFragment implements
                    // IVeBaseVideoHolder; the same applies in every listener below.
                    if (!TextUtils.isEmpty(placementId)) {
                        (fragment as IVeBaseVideoHolder).pauseVideo()
                    }
                }

                override fun onAdClosed(placementId: String?) {
                    LogFacade.debug(tag, "initialAdListener onClosed adId:$placementId")
                    // The video is resumed before proceed releases the input.
                    if (!TextUtils.isEmpty(placementId)) {
                        (fragment as IVeBaseVideoHolder).resumeVideo()
                        proceed()
                    }
                }
            }

    /**
     * Sequence by code: onSkip dismisses the dialog and opens the ad, and onShow clears
     * rewardEarned and pauses the video. onClose then sets rewardEarned, and onCancel resumes the
     * video and calls either proceed or onAdCancelled according to that flag.
     */
    private val rewardAdListener: ActionCallback = object : ActionCallback {
        override fun onSkip(adId: String?) {
            LogFacade.info(tag, "rewardAdServiceListener onAdLoaded adId:$adId")
            loadingDialog?.dismiss()

            if (adId != null) {
                try {
                    // With no ad service the ad is not opened, but the dialog has already been
                    // dismissed.
                    val adService = AdServiceProvider.instance.getAdService() ?: return
                    adService.rewardAdService()?.open(activity!!, adId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onResult(adId: String?, errorCode: String, errorMessage: String?) {
            LogFacade.info(tag, "rewardAdServiceListener onAdLoadFailed adId:$adId errorMessage:${errorMessage}")
            ToastUtil.show(RuntimeContext.getContext().getString(R.string.load_failed))
            loadingDialog?.dismiss()
        }

        override fun onClose(adId: String?) {
            LogFacade.info(tag, "rewardAdServiceListener onUserEarnedReward adId:" + adId)
            // This flag is read by onCancel to decide between unlocking and cancelling.
            rewardEarned = true
        }

        override fun onConfirm(adId: String?, errorMessage: String?, errorCode: String) {
            ToastUtil.show(RuntimeContext.getContext().getString(R.string.load_failed))
            LogFacade.info(tag, "rewardAdServiceListener onAdFailedToShow adId:" + adId + " errorMessage:" + errorMessage)
        }

        override fun onCancel(adId: String?) {
            LogFacade.debug(tag, "rewardAdServiceListener onClosed adId:" + adId)
            // An empty adId skips both the resume and every callback.
            if (!TextUtils.isEmpty(adId)) {
                (fragment as IVeBaseVideoHolder).resumeVideo()
                if (rewardEarned) {
                    proceed()
                } else {
                    callback?.onAdCancelled()
                }
            }
        }

        override fun onShow(adId: String?) {
            LogFacade.debug(tag, "rewardAdServiceListener onAdOpened adId:" + adId)
            // Reset on each showing so that a reward from an earlier ad does not unlock this one.
            rewardEarned = false

            if (!TextUtils.isEmpty(adId)) {
                (fragment as IVeBaseVideoHolder).pauseVideo()
            }
        }
    }

    private fun isVipMember(): Boolean {
        // The !! assertion throws if LoginService is not registered with Axis.
        return Axis.getService(LoginService::class.java)!!.isMember
    }

    /**
     * Drops the material and the activity. When preloadAd chose the rewarded path, it releases the
     * rewarded service; both branches make the same call and differ only in which id must exist.
     * Finally it empties SwitchableInterceptor.
     */
    fun release() {
        materialItem = null
        activity = null
        if (useRewardAd) {
            if (MaterialAdUtils.isLockMore(null)) {
                AdIdsProvider.getIds()?.inputLockMoreAdId?.let {
                    AdServiceProvider.instance.getAdService()?.rewardAdService()?.release()
                }
            } else {
                AdIdsProvider.getIds()?.materialRewardedAdIdV2?.let {
                    AdServiceProvider.instance.getAdService()?.rewardAdService()?.release()
                }
            }
        }

        SwitchableInterceptor.clear()
    }

    fun setActivity(activity: Activity?) {
        this.activity = activity
    }

    fun setMaterialItem(materialItem: MaterialItem?) {
        this.materialItem = materialItem
    }

    /**
     * The fragment must implement IVeBaseVideoHolder, since every ad listener casts it to that
     * type.
     */
    fun setFragment(fragment: Fragment?) {
        this.fragment = fragment
    }
}
