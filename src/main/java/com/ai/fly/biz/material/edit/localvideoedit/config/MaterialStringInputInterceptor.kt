/*
 * Intercepts a material's string inputs so that editing one requires watching a rewarded ad once.
 * The editor sets the current inputBean through interceptBean and onBeanUpdated, and intercept
 * starts the ad; rewardAdListener then drives the loading dialog, video pause and resume, and the
 * final call to the stored InputCallback. A completed reward saves a watch key built from the
 * material and input ids, and that key later makes canShowRewardAd return false for the input
 * unless it carries the skip flag. preloadRewardAd registers the instance as delegate of
 * SwitchableInterceptorWithInputBean, and release unregisters it.
 */
package com.ai.fly.biz.material.edit.localvideoedit.config

import android.app.Activity
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import adservice.AdServiceProvider
import app.host.ActionCallback
import app.log2.LogFacade
import interceptor.InputInterceptor
import interceptor.InputCallback
import com.ai.fly.R
import com.ai.fly.pay.inapp.widget.PayLoadingDialog
import com.ai.fly.utils.HandlerExt
import com.ai.fly.utils.MaterialAdUtils
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.ToastUtil
import com.yy.bi.videoeditor.interfaces.IVeBaseVideoHolder
import com.yy.bi.videoeditor.pojo.InputBean
import app.ads3.AdIdsProvider

class MaterialStringInputInterceptor : InputInterceptor {

    private val tag = "MaterialStringInputInterceptor"

    var materialItem: MaterialItem? = null
    var activity: Activity? = null
    var listener: InputCallback? = null
    var fragment: Fragment? = null
    var rewarded = false
    var loadingDialog: PayLoadingDialog? = null
    var inputBean: InputBean? = null

    /**
     * Stores the callback for the ad outcome; returns true only when ad presentation was started.
     */
    override fun intercept(view: View?, listener: InputCallback?): Boolean {
        this@MaterialStringInputInterceptor.listener = listener
        return tryShowRewardAd()
    }

    override fun onBeanUpdated(inputBean: InputBean?) {
        this@MaterialStringInputInterceptor.inputBean = inputBean
    }

    /**
     * Answers whether this input needs an ad, without showing one.
     */
    override fun interceptBean(inputBean: InputBean?): Boolean {
        this@MaterialStringInputInterceptor.inputBean = inputBean
        return canShowRewardAd()
    }

    private val rewardAdListener = object : ActionCallback {

        //加载的 reward 激励视频广告加载成功
        override fun onSkip(adId: String?) {
            LogFacade.info(tag, "rewardAdServiceListener onAdLoaded adId:" + adId)
            // Closes the dialog opened by showRewardAd before opening the ad on activity; a null
            // id only closes the dialog.
            loadingDialog?.dismiss()
            if (adId != null) {
                try {
                    AdServiceProvider.instance.getAdService()?.rewardAdService()?.open(activity!!, adId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onConfirm(adId: String?, errorMessage: String?, errorCode: String) {
            ToastUtil.show(
                RuntimeContext.getContext().getString(R.string.load_failed)
            )
            LogFacade.info(tag,"rewardAdServiceListener onAdFailedToShow adId:$adId errorMessage:$errorMessage")
        }

        //加载的 rewardedAd 激励视频广告开始显示
        override fun onShow(adId: String?) {
            LogFacade.debug(tag,"rewardAdServiceListener onAdOpened adId:" + adId)
            // Cleared per showing, so a reward from an earlier showing cannot count toward this
            // one.
            rewarded = false
            if (!TextUtils.isEmpty(adId)) {
                (fragment as? IVeBaseVideoHolder)?.pauseVideo()
            }
        }

        //加载的 rewardedAd 激励视频广告展示结束
        override fun onCancel(adId: String?) {
            LogFacade.debug(tag,"rewardAdServiceListener onClosed adId:" + adId)
            // An empty id returns before the video resumes or listener is told anything.
            if (TextUtils.isEmpty(adId)) {
                return
            }
            val fragment = fragment
            if (fragment is IVeBaseVideoHolder) {
                (fragment as? IVeBaseVideoHolder)?.resumeVideo()
            }
            // A rewarded close ends in onFinished through scheduleAdCallback; otherwise
            // onAdCancelled is called right away.
            if (rewarded) {
                scheduleAdCallback()
            } else {
                listener?.onAdCancelled()
            }
        }

        override fun onResult(adId: String?, errorCode: String, errorMessage: String?) {
            LogFacade.info(tag,"rewardAdServiceListener onAdLoadFailed adId:$adId errorMessage:$errorMessage")
            ToastUtil.show(
                RuntimeContext.getContext().getString(R.string.load_failed)
            )
            // Load failure only toasts and closes the dialog; listener gets no call.
            loadingDialog?.dismiss()
        }

        //激励视频广告发放奖励
        override fun onClose(adId: String?) {
            LogFacade.info(tag,"rewardAdServiceListener onUserEarnedReward adId:" + adId)
            rewarded = true
        }

    }

    /**
     * The key is saved only for reward inputs without the skip flag, so inputs that have the flag
     * ask for the ad every time. onFinished is posted 60 ms later rather than called inline.
     */
    fun scheduleAdCallback() {
        if (MaterialAdUtils.isRewardInput(inputBean)
            && !MaterialAdUtils.hasSkipFlag(inputBean)
        ) {
            MaterialAdUtils.saveWatchKey(getWatchAdKey())
        }
        HandlerExt.postDelayed({
            runDelayedCallback()
        }, 60)
    }

    /**
     * Does nothing unless the material is of type "string" and ad ids are available; clearing
     * first replaces any earlier delegate.
     */
    fun preloadRewardAd() {
        if (!MaterialAdUtils.isMaterialType(materialItem, "string") ||
            AdIdsProvider.instance.get() == null
        ) {
            return
        }
        SwitchableInterceptorWithInputBean.clear()
        SwitchableInterceptorWithInputBean.setDelegate(this)
    }

    /**
     * Needs a qualifying input, a non-null activity and a configured string-input reward id; if
     * any is missing it returns false.
     */
    fun tryShowRewardAd(): Boolean {
        if (canShowRewardAd() && activity != null) {
            val ids = AdIdsProvider.instance.get()
            if (ids != null && ids.stringInputRewardAdId != null) {
                return showRewardAd(ids.stringInputRewardAdId!!)
            }
        }
        return false
    }

    /**
     * With the skip flag, any reward input qualifies; otherwise it qualifies only if its watch key
     * is not yet saved.
     */
    private fun canShowRewardAd(): Boolean {
        LogFacade.info("DebugInterceptor","id ${inputBean?.id}")
        var canShow = MaterialAdUtils.isRewardInput(inputBean)
        if (MaterialAdUtils.hasSkipFlag(inputBean)) {
            return canShow
        }
        // Example: biId "m1" and input id "i2" give key "m1_i2"; once that key is saved, this
        // input no longer qualifies.
        if (!MaterialAdUtils.isWatchKeySaved(getWatchAdKey()) && canShow) {
            return true
        }
        return false
    }

    private fun runDelayedCallback() {
        listener?.onFinished()
    }

    /** Built from the current materialItem and inputBean, since one interceptor serves every string input. */
    private fun getWatchAdKey(): String = "${materialItem?.biId}_${inputBean?.id}"

    /**
     * Returns true whenever it is called; the loading dialog stays until onSkip or onResult
     * dismisses it.
     */
    fun showRewardAd(adId: String): Boolean {
        AdServiceProvider.instance.getAdService()?.rewardAdService()?.present(activity!!,
            adId, rewardAdListener)

        loadingDialog = PayLoadingDialog(activity!!).also {
            it.show()
        }
        return true
    }

    fun release() {
        materialItem = null
        activity = null
        // The reward service is released only when a string-input reward id is configured, but the
        // delegate is cleared in every case.
        val ids = AdIdsProvider.instance.get()
        if (ids != null && ids.stringInputRewardAdId != null) {
            AdServiceProvider.instance.getAdService()?.rewardAdService()?.release()
        }
        SwitchableInterceptorWithInputBean.clear()
    }
}
