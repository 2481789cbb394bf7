/*
 * Handles the outcome of the watermark rewarded ad for MaterialEditActivity. A cancel is only
 * logged, while a reward shows a success toast and calls setWatermarkFree(true) on the activity's
 * view model.
 */
package com.ai.fly.biz.material.edit

import com.ai.fly.biz.material.edit.localvideoedit.ad.WatermarkAdHandle
import com.dralavo.commonutil.util.ToastUtil
import app.log2.LogFacade

internal class WatermarkRewardListener(private val activity: MaterialEditActivity) : WatermarkAdHandle.CompletionListener {
    override fun onCancel(adId: String) {
        LogFacade.debug("MaterialEditActivity", "WatermarkAdListener onCancel:$adId")
    }

    override fun onRewarded(adId: String) {
        LogFacade.debug("MaterialEditActivity", "WatermarkAdListener onEarnedReward:$adId")

        ToastUtil.showSuccess("Watermark removed")
        activity.viewModel.setWatermarkFree(true)
    }


}
