package com.dralavo.googlebilling

import com.android.billingclient.api.Purchase

/** Told of each purchase update of Play Billing (a finished, pending or failed purchase flow). */
fun interface PurchaseListener {
    fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?)
}
