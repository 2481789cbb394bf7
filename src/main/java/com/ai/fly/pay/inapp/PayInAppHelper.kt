package com.ai.fly.pay.inapp

import android.app.Activity
import com.ai.fly.pay.PayService
import com.ai.fly.pay.R
import com.android.billingclient.api.BillingClient
import com.dralavo.arch.viewmodel.ApiResponse
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.PrefUtils
import com.dralavo.log.GourdLog
import com.dralavo.webview.WebViewService
import tv.athena.core.axis.Axis

/** What the pay screens share: SKUs of purchases, prices, error texts, the goods log and the legal pages. */
object PayInAppHelper {

    private const val TAG = "PayInAppHelper"

    /** The product of a purchase: the first of its SKUs, null when it has none. */
    fun getSku(skus: List<String>?): String? = skus?.firstOrNull()

    fun joinSkus(skus: List<String>?): String = skus?.joinToString(",") ?: ""

    /**
     * A price as the pay screens show it: Play's formatted [price] as it is when it carries its
     * currency sign, else the [currency] code before the amount.
     */
    fun priceString(currency: String?, price: String?): String {
        val amount = price ?: ""
        return if (amount.firstOrNull()?.isDigit() == true) "${currency ?: ""}$amount" else amount
    }

    /** The text of a Play Billing response code; a missing code counts as ERROR. */
    fun errorMessage(code: Int?): String {
        val billingCode = code ?: BillingClient.BillingResponseCode.ERROR
        return Axis.getService(PayService::class.java)?.getGoogleBillingCodeDesc(billingCode)
            ?: RuntimeContext.getContext().getString(R.string.pay_gb_known_error)
    }

    /** Logs a goods answer of the PHP API under [label]: its code and goods, or its error. */
    fun logResponse(response: ApiResponse<GoodsResponse>?, label: String) {
        val data = response?.data
        if (data == null) {
            GourdLog.info(TAG, "$label goods failed: ${response?.error}")
        } else {
            GourdLog.info(TAG, "$label goods code=${data.code} msg=${data.msg} skus=${data.goodsList()?.list?.map { it.sku }}")
        }
    }

    /** The privacy policy the server last named (GetLinkService), else the built-in one. */
    fun getPrivacyUrl(): String =
        PrefUtils.getString(R.string.pre_key_privacy_url)?.takeIf { it.isNotEmpty() }
            ?: RuntimeContext.getContext().getString(R.string.privacy_url)

    fun getTermsUrl(): String = RuntimeContext.getContext().getString(R.string.pay_terms_url)

    fun openPrivacyPolicy(activity: Activity) {
        Axis.getService(WebViewService::class.java)?.toPrivacyPolicy(activity, getPrivacyUrl())
    }

    /** The terms the subscription is sold under. */
    fun openSubscriptionPrivacy(activity: Activity) {
        Axis.getService(WebViewService::class.java)?.toTermsOfUse(activity)
    }
}
