/*
 * Gates a watermark-removal step behind a rewarded ad and a daily free-use allowance. An instance
 * presents the ad through the shared reward ad service with rewardAdListener, shows a loading
 * dialog meanwhile, pauses and resumes the hosting fragment's video, and on close tells listener
 * whether the reward callback fired. The companion keeps a per-day counter in preferences as
 * "yyyyMMdd-count": recordFreeTimeUsed bumps it and getRemainingFreeTimes reads it against a
 * configurable maximum. activity must be set before showRewardAd is called, and release drops it
 * and releases the reward service.
 */
package com.ai.fly.biz.material.edit.localvideoedit.ad

import android.app.Activity
import android.text.TextUtils
import androidx.fragment.app.Fragment
import adservice.AdServiceProvider
import app.host.ActionCallback
import app.log2.LogFacade
import com.ai.fly.R
import com.ai.fly.pay.inapp.widget.PayLoadingDialog
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.PrefUtils
import com.dralavo.commonutil.util.ToastUtil
import com.yy.bi.videoeditor.interfaces.IVeBaseVideoHolder
import app.ads3.AdIdsProvider
import tv.athena.config.manager.AppConfig
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WatermarkAdHandle {
    /**
     * Set by onClose and cleared by onShow, so each showing starts unrewarded and onCancel sees
     * only the outcome of that showing.
     */
    var rewarded = false

    var activity: Activity? = null
    var fragment: Fragment? = null
    var loadingDialog: PayLoadingDialog? = null
    var listener: CompletionListener? = null

    /**
     * Resolved once per instance on first use; when the ids provider has none it is null, which
     * makes showRewardAd return false.
     */
    val rewardAdId by lazy {
        AdIdsProvider.instance.get()?.waterDelRewardedAdId
    }

    /**
     * Of these callbacks only onCancel reaches listener; the others toast, log, toggle the reward
     * flag, or handle the dialog and video.
     */
    private val rewardAdListener = object : ActionCallback {

        //加载的 reward 激励视频广告加载成功
        override fun onSkip(adId: String?) {
            LogFacade.info("WatermarkAdHandle", "rewardAdServiceListener onAdLoaded adId:" + adId)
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
            LogFacade.info("WatermarkAdHandle","rewardAdServiceListener onAdFailedToShow adId:$adId errorMessage:$errorMessage")
        }

        //加载的 rewardedAd 激励视频广告开始显示
        override fun onShow(adId: String?) {
            LogFacade.debug("WatermarkAdHandle","rewardAdServiceListener onAdOpened adId:" + adId)
            // Reset per showing; the video is paused only when the id is non-empty and the
            // fragment implements IVeBaseVideoHolder.
            rewarded = false
            if (!TextUtils.isEmpty(adId)) {
                val fragment = fragment
                if (fragment is IVeBaseVideoHolder) {
                    fragment.pauseVideo()
                }
            }
        }

        //加载的 rewardedAd 激励视频广告展示结束
        override fun onCancel(adId: String?) {
            LogFacade.debug("WatermarkAdHandle","rewardAdServiceListener onClosed adId:" + adId)
            // An empty id returns before the video resumes or listener hears anything.
            if (TextUtils.isEmpty(adId)) {
                return
            }
            val fragment = fragment
            if (fragment is IVeBaseVideoHolder) {
                (fragment as? IVeBaseVideoHolder)?.resumeVideo()
            }
            // One listener method runs per close: onRewarded if onClose came since the last
            // onShow, otherwise onCancel.
            if (rewarded) {
                listener?.onRewarded(adId!!)
            } else {
                listener?.onCancel(adId!!)
            }
        }

        override fun onResult(adId: String?, errorCode: String, errorMessage: String?) {
            LogFacade.info("WatermarkAdHandle","rewardAdServiceListener onAdLoadFailed adId:$adId errorMessage:$errorMessage")
            ToastUtil.show(
                RuntimeContext.getContext().getString(R.string.load_failed)
            )
            // Load failure toasts, then closes the loading dialog; listener is not called on this
            // path.
            loadingDialog?.dismiss()
        }

        //激励视频广告发放奖励
        override fun onClose(adId: String?) {
            LogFacade.info("WatermarkAdHandle","rewardAdServiceListener onUserEarnedReward adId:" + adId)
            // Only marks the reward; reporting waits for onCancel, so the video resumes before
            // listener is told.
            rewarded = true
        }

    }

    /**
     * Returns false with no UI when no reward id is configured. Otherwise it starts presentation
     * with rewardAdListener, shows a new PayLoadingDialog on activity and returns true before any
     * ad result is known.
     */
    fun showRewardAd(): Boolean {
        if (TextUtils.isEmpty(rewardAdId)) {
            return false
        }

        AdServiceProvider.instance.getAdService()?.rewardAdService()?.present(activity!!,
            rewardAdId!!, rewardAdListener)

        loadingDialog = PayLoadingDialog(activity!!).also {
            it.show()
        }

        return true
    }

    fun release() {
        activity = null
        // Releases the shared reward ad service in addition to dropping the activity reference.
        AdServiceProvider.instance.getAdService()?.rewardAdService()?.release()
    }

    fun setMaterialItem(item: MaterialItem?) {

    }

    /**
     * Gets at most one call per ad close, always with a non-empty id.
     */
    interface CompletionListener {
        fun onRewarded(adId: String)
        fun onCancel(adId: String)
    }

    companion object {

        /**
         * Read from app config once per process, with 3 as the fallback value passed to getInt.
         */
        private val timesFromConfig by lazy {
            AppConfig.getInt("config_watermark_free_times", 3)
        }

        fun getMaxFreeTimes() = timesFromConfig

        /**
         * Increments today's count or restarts it at 1. Example: a stored "<today>-2" becomes
         * "<today>-3"; an empty value, a value without "-", or one dated another day becomes
         * "<today>-1".
         */
        @JvmStatic
        fun recordFreeTimeUsed() {
            val value = PrefUtils.getString("watermark_free_times", "") ?: ""
            val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
            val nowDate = dateFormat.format(Date())
            val newValue = if (TextUtils.isEmpty(value)) {
                "$nowDate-1"
            } else {
                val times = value.split("-")
                if (times.size < 2) {
                    "$nowDate-1"
                } else {
                    if (nowDate == times[0]) {
                        // An unparsable count leaves timesInt at 1, so the stored count restarts
                        // instead of the call failing.
                        var intTime = times[1] ?: "0"
                        var timesInt = 1
                        try {
                            timesInt = 1 + intTime.toInt()
                        } catch (e: Exception) {
                        }
                        "$nowDate-$timesInt"
                    } else {
                        "$nowDate-1"
                    }
                }
            }
            PrefUtils.putString("watermark_free_times", newValue)
        }

        @JvmStatic
        fun hasFreeTimes(): Boolean {
            return getRemainingFreeTimes() > 0
        }

        /**
         * Returns the full maximum when nothing is stored, the value is malformed, or its date is
         * not today. Example with a maximum of 3: "<today>-2" gives 1, and "<today>-3" or higher
         * gives 0.
         */
        @JvmStatic
        fun getRemainingFreeTimes(): Int {
            val value = PrefUtils.getString("watermark_free_times", "") ?: ""
            if (TextUtils.isEmpty(value)) {
                return getMaxFreeTimes()
            }
            val v = value.split("-")
            if (v.size < 2) {
                return getMaxFreeTimes()
            }
            val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
            val nowDate = dateFormat.format(Date())
            if (nowDate != v[0]) {
                return getMaxFreeTimes()
            } else {
                val intTime = v[1] ?: "0"
                var timesInt = 0
                try {
                    // A non-numeric count is treated as zero uses, so the full maximum remains.
                    timesInt = intTime.toInt()
                } catch (e: Exception) {
                }
                return if (timesInt < getMaxFreeTimes()) {
                    getMaxFreeTimes() - timesInt
                } else {
                    0
                }
            }
        }
    }

}
