/*
 * Holds the outcome of a purchase call: a status code, a message, how many purchases were
 * acknowledged, and a nullable purchase list.
 */
package app.billing

import com.android.billingclient.api.Purchase

/**
 * app内购
 */

data class PurchaseResult(
    val code: Int,
    val msg: String,
    val acknowledgeCount: Int,
    val purchaseList: List<Purchase>?
) {
    override fun toString(): String =
        "AcknowledgePurchaseResult(code=$code, msg=$msg, acknowledgeCount=$acknowledgeCount, purchaseList=$purchaseList)"

    companion object {}
}
