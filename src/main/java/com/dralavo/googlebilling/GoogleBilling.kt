/*
 * Wraps one BillingClient behind a queue: requests that arrive while it is not ready wait in a
 * list, and only one connection attempt runs at a time. When Play reports the setup result, all
 * queued requests run on OK or all fail with its code. The connecting flag and the queue share one
 * lock, and request callbacks run outside it.
 */
package com.dralavo.googlebilling

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.dralavo.log.GourdLog
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's one connection to Google Play Billing. Each request waits for the connection, which is
 * opened (again) on demand; when it cannot be opened, the request's fail callback gets Play's
 * response code and message. Purchase updates go to every added [PurchaseListener].
 */
class GoogleBilling private constructor() : BillingClientStateListener {

    /**
     * Null until setup is called; while it is null, whenReady fails each request at once.
     */
    private var client: BillingClient? = null
    /**
     * True while a startConnection awaits its result; guarded by the lock on waiting, it stops
     * connect from starting a second attempt.
     */
    private var connecting = false
    /**
     * Iteration works on a snapshot, so listeners may be added or removed while updates are
     * delivered; addIfAbsent keeps each listener only once.
     */
    private val listeners = CopyOnWriteArrayList<PurchaseListener>()
    /**
     * Requests made while the client was not ready, in arrival order; read and written only under
     * its own lock.
     */
    private val waiting = ArrayList<Request>()

    /**
     * run receives the ready client; fail receives Play's response code and debug message.
     */
    private class Request(val run: (BillingClient) -> Unit, val fail: (Int, String) -> Unit)

    /** Builds the client and starts connecting; later calls keep the first client. */
    fun setup(context: Context) {
        if (client == null) {
            // The application context keeps the long-lived client from holding an activity.
            client = BillingClient.newBuilder(context.applicationContext)
                .setListener { result, purchases -> listeners.forEach { it.onPurchasesUpdated(result.responseCode, purchases) } }
                .enablePendingPurchases()
                .build()
        }
        // Also restarts a dropped connection; connect returns at once when the client is ready or
        // already connecting.
        connect()
    }

    fun addListener(listener: PurchaseListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: PurchaseListener) {
        listeners.remove(listener)
    }

    fun querySkuDetails(skuIds: List<String>, skuType: String, success: (List<SkuDetails>?) -> Unit, fail: (Int, String) -> Unit) {
        val params = SkuDetailsParams.newBuilder().setSkusList(skuIds).setType(skuType).build()
        // On OK, success receives the list as Play gives it, which may be null.
        whenReady(fail) { client ->
            client.querySkuDetailsAsync(params) { result, details ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) success(details) else fail(result.responseCode, result.debugMessage)
            }
        }
    }

    /** Opens Play's purchase sheet; its outcome comes to the purchase listeners, a launch error to [fail]. */
    fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails, fail: (Int, String) -> Unit) {
        whenReady(fail) { client ->
            val result = client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build())
            // Only the launch result is checked here; the purchase itself is reported later to the
            // listeners.
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                fail(result.responseCode, result.debugMessage)
            }
        }
    }

    /** Acknowledges the purchase of [purchaseToken]; [success] gets the token. */
    fun acknowledgePurchase(purchaseToken: String, success: (String) -> Unit, fail: (Int, String) -> Unit) {
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()
        whenReady(fail) { client ->
            client.acknowledgePurchase(params) { result ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) success(purchaseToken) else fail(result.responseCode, result.debugMessage)
            }
        }
    }

    /** The purchases of [skuType] (BillingClient.SkuType) that Play holds for the user. */
    fun queryPurchases(skuType: String, success: (List<Purchase>?) -> Unit, fail: (Int, String) -> Unit) {
        val params = QueryPurchasesParams.newBuilder().setProductType(skuType).build()
        whenReady(fail) { client ->
            client.queryPurchasesAsync(params) { result, purchases ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) success(purchases) else fail(result.responseCode, result.debugMessage)
            }
        }
    }

    private fun whenReady(fail: (Int, String) -> Unit, run: (BillingClient) -> Unit) {
        val current = client
        when {
            // Without a client the request fails at once with SERVICE_DISCONNECTED instead of
            // waiting.
            current == null -> fail(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "GoogleBilling.setup has not been called")
            // When ready, the request runs right away on the caller's thread.
            current.isReady -> run(current)
            else -> {
                // Queued before connect, so the setup result cannot arrive before the request is
                // in the list.
                synchronized(waiting) { waiting.add(Request(run, fail)) }
                connect()
            }
        }
    }

    private fun connect() {
        val current = client ?: return
        synchronized(waiting) {
            // The check and the set happen under one lock, so two threads cannot both start a
            // connection.
            if (connecting || current.isReady) return
            connecting = true
        }
        current.startConnection(this)
    }

    override fun onBillingSetupFinished(result: BillingResult) {
        GourdLog.info(TAG, "billing setup: ${result.responseCode} ${result.debugMessage}")
        // The queue is copied and emptied under the lock and run after it, so the requests'
        // callbacks run without holding the lock.
        val requests = synchronized(waiting) {
            connecting = false
            waiting.toList().also { waiting.clear() }
        }
        val current = client
        for (request in requests) {
            // One result decides every queued request: OK runs each with the client, and any other
            // code, such as BILLING_UNAVAILABLE, fails each with Play's message.
            if (result.responseCode == BillingClient.BillingResponseCode.OK && current != null) {
                request.run(current)
            } else {
                request.fail(result.responseCode, result.debugMessage)
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        GourdLog.info(TAG, "billing service disconnected")
        // Only the flag is cleared and no reconnect starts here; the next whenReady or setup
        // starts one, and requests already queued keep waiting until then.
        synchronized(waiting) { connecting = false }
    }

    companion object {
        private const val TAG = "GoogleBilling"

        /**
         * Kotlin's lazy is synchronized by default, so only one instance is created.
         */
        val instance: GoogleBilling by lazy { GoogleBilling() }
    }
}
