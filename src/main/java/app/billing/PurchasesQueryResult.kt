/*
 * Holds a purchase query's status code, nullable message and nullable purchase list.
 */
package app.billing

import com.android.billingclient.api.Purchase

/**
 * app内购
 */
data class PurchasesQueryResult(val code: Int, val msg: String?, val purchaseList: List<Purchase>?) {
    override fun toString(): String = "PurchaseWrapper(code=$code, msg=$msg, purchaseList=$purchaseList)"
}
