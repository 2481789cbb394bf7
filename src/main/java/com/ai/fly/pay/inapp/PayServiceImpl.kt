/*
 * Implements the registered PayService. It opens the purchase and subscription screens, passes
 * success and failure results to every registered PayListener, and maps Google Play Billing
 * response codes to localized messages. Goods preloading and release are handed to SubGoodsLoader.
 * The listener set is the only state kept here; every other call forwards to a helper or an
 * activity.
 */
package com.ai.fly.pay.inapp

import android.app.Activity
import android.content.Context
import com.ai.fly.base.repository.ServiceBackedRepository
import com.ai.fly.pay.PayListener
import com.ai.fly.pay.PayService
import com.ai.fly.pay.R
import com.ai.fly.pay.inapp.subscribe.SubGoodsLoader
import com.ai.fly.pay.inapp.subscribe.material.MaterialSubPayActivity
import com.android.billingclient.api.BillingClient
import com.dralavo.commonutil.thread.ThreadUtils
import java.util.concurrent.CopyOnWriteArraySet
import tv.athena.annotation.ServiceRegister
import tv.athena.util.RuntimeInfo

@ServiceRegister(serviceInterface = PayService::class)
class PayServiceImpl : ServiceBackedRepository(), PayService {

    /**
     * Registered listeners are held in a copy-on-write set. Registering the same listener twice
     * has no effect, and the callbacks loop over a snapshot, so a listener can unregister itself
     * during a callback without disturbing the loop.
     */
    private val payListener = CopyOnWriteArraySet<PayListener>()

    override fun startInAppPay(
        context: Context,
        skuId: String,
        bizId: String,
        materialId: Long,
        source: Int,
        lockDraftId: Int
    ) {
        BillingInAppPayActivity.launch(context, skuId, bizId, materialId, source, lockDraftId)
    }

    override fun onPaySuccess() {
        // Listeners are notified in the set's iteration order. An exception thrown by one listener
        // leaves the loop, so the remaining listeners are not notified.
        for (listener in payListener) {
            listener.onPaySuccess()
        }
    }

    override fun onPayFail(errorCode: Int, msg: String?) {
        for (listener in payListener) {
            listener.onPayFail(errorCode, msg)
        }
    }

    override fun registerPayListener(listener: PayListener) {
        payListener.add(listener)
    }

    override fun unRegisterPayListener(listener: PayListener) {
        // Removal matches by equality: find returns the element equal to the argument, and nothing
        // happens if that listener was never registered.
        payListener.find { it == listener }?.let {
            payListener.remove(it)
        }
    }

    override fun getPrivacyUrl() = PayInAppHelper.getPrivacyUrl()

    override fun getTermsUrl() = PayInAppHelper.getTermsUrl()

    /**
     * Turns a BillingClient response code into a localized string from the application context.
     * For example, USER_CANCELED returns pay_gb_user_canceled. Any code not listed falls through
     * to pay_gb_known_error.
     */
    override fun getGoogleBillingCodeDesc(code: Int): String {
        val context = RuntimeInfo.appContext
        return when (code) {
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                context.getString(R.string.pay_gb_service_disconnected)
            }
            BillingClient.BillingResponseCode.OK -> {
                context.getString(R.string.pay_gb_ok)
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                context.getString(R.string.pay_gb_user_canceled)
            }
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
                context.getString(R.string.pay_gb_service_unavailable)
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                context.getString(R.string.pay_gb_billing_unavailable)
            }
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                context.getString(R.string.pay_gb_item_unavailable)
            }
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                context.getString(R.string.pay_gb_developer_error)
            }
            BillingClient.BillingResponseCode.ERROR -> {
                context.getString(R.string.pay_gb_error)
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                context.getString(R.string.pay_gb_item_already_owned)
            }
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                context.getString(R.string.pay_gb_item_not_owned)
            }
            BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> {
                context.getString(R.string.pay_gb_service_timeout)
            }
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                context.getString(R.string.pay_gb_feature_not_supported)
            }
            else -> {
                context.getString(R.string.pay_gb_known_error)
            }
        }
    }

    override fun preLoadMaterialSubLockGoods(materialId: Int, goodsCount: Int) {
        SubGoodsLoader.preLoadMaterialSubLockGoods(materialId, goodsCount)
    }

    override fun preLoadSubGoodsInfo() {
        // Subscription goods loading is scheduled through ThreadUtils with a 1000 ms delay, so
        // this call returns at once.
        ThreadUtils.postDelayed({
            SubGoodsLoader.preLoadSubGoods()
        }, 1000)
    }

    override fun releasePreLoadedGoods() {
        SubGoodsLoader.release()
    }

    override fun startInAppSubsActivityForResult(activity: Activity, requestCode: Int, source: Int) {
        InAppSubsActivity.startForResult(activity, requestCode, source)
    }

    override fun startMaterialSubPayForResult(
        activity: Activity,
        requestCode: Int,
        lockDraftId: Int,
        bId: String
    ) {
        MaterialSubPayActivity.startForResult(activity, requestCode, lockDraftId, bId)
    }
}
