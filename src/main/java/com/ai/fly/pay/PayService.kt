package com.ai.fly.pay

import android.app.Activity
import android.content.Context

/**
 * In-app purchases and subscriptions (PayServiceImpl).
 */
interface PayService {

    fun startInAppPay(context: Context, skuId: String, bizId: String, materialId: Long, source: Int, lockDraftId: Int)

    /** Tells every registered [PayListener] that a purchase went through. */
    fun onPaySuccess()

    fun onPayFail(errorCode: Int, msg: String?)

    fun registerPayListener(listener: PayListener)

    fun unRegisterPayListener(listener: PayListener)

    fun getPrivacyUrl(): String

    fun getTermsUrl(): String

    /** A readable message for a Play Billing response code. */
    fun getGoogleBillingCodeDesc(code: Int): String

    fun preLoadMaterialSubLockGoods(materialId: Int, goodsCount: Int)

    /** Loads the subscription goods ahead of the pay screens. */
    fun preLoadSubGoodsInfo()

    fun releasePreLoadedGoods()

    fun startInAppSubsActivityForResult(activity: Activity, requestCode: Int, source: Int)

    fun startMaterialSubPayForResult(activity: Activity, requestCode: Int, lockDraftId: Int, bId: String)
}
