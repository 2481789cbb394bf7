/*
 * Holds a SKU details query result: the queried SKU type, status code, nullable message and
 * nullable details list.
 */
package app.billing

import com.android.billingclient.api.SkuDetails

data class SkuDetailsResult(
    val skuType: String,
    val code: Int,
    val msg: String?,
    val skuDetailList: List<SkuDetails>?
) {
    override fun toString(): String =
        "QuerySkuDetailsResult(skuType=$skuType, code=$code, msg=$msg, skuDetailList=$skuDetailList)"
}
