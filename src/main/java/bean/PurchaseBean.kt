/*
 * Holds nullable GpPurchase and OrderInfo lists together as one value.
 */
package bean

import mt.database.entity.GpPurchase
import mt.database.entity.OrderInfo

data class PurchaseBean (
    var purchaseList: List<GpPurchase>?,
    var orderInfoList: List<OrderInfo>?)
