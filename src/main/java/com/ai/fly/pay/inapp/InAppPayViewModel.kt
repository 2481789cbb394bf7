/*
 * Runs one Google Play in-app purchase for a single sku and reports each stage through two
 * LiveData objects. The caller sets the sku, goods id and goods type, then calls
 * startBillingSetup. That builds the BillingClient, connects, consumes any owned purchase of the
 * same sku and posts a BillingSetupResult. After a successful setup the caller calls
 * querySkuDetails, which launches the purchase screen. The purchases listener built in
 * startBillingSetup picks the matching purchase and sends it to the server for verification. The
 * answer becomes a PayResult, and the purchase is then consumed. Most steps also send a statistics
 * event.
 */
package com.ai.fly.pay.inapp

import android.app.Activity
import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.wup.VF.GooglePurchase
import com.ai.fly.base.wup.VF.VerifyPurchaseReq
import com.ai.fly.base.wup.VF.VerifyPurchaseRsp
import com.ai.fly.login.LoginService
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.dralavo.arch.viewmodel.ApiResponse
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.PackageUtil
import com.dralavo.net.wup.converter.WupResult
import network.NetworkChecker
import statistics.StatisticsManager
import tv.athena.core.axis.Axis

class InAppPayViewModel(application: Application) : BaseAndroidViewModel(application) {

    /**
     * Equality compares both success and message. Messages have the form "success:<code>" or
     * "fail:<code>", and the purchases listener also posts a failed one when a purchase does not
     * come back OK.
     */
    class BillingSetupResult(val success: Boolean, val message: String?) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BillingSetupResult) return false

            if (success != other.success) return false
            if (message != other.message) return false
            return true
        }

        override fun hashCode(): Int {
            // Example: success true with a null message hashes to 31 * 1 + 0 = 31.
            var result = if (success) 1 else 0
            result = 31 * result + (message?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "BillingSetupResult(billingSetupResult=$success, msg=$message)"
        }

    }

    /**
     * success is true only when server verification returns a code of 0 or more with a
     * VerifyPurchaseRsp payload.
     */
    class PayResult(val success: Boolean, val message: String?) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PayResult) return false

            if (success != other.success) return false
            if (message != other.message) return false
            return true
        }

        override fun hashCode(): Int {
            var result = if (success) 1 else 0
            result = 31 * result + (message?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "PayResult(success=$success, msg=$message)"
        }
    }

    /**
     * Both are written with postValue, so observers receive values on the main thread whichever
     * thread the billing or network callback runs on.
     */
    private val setupResultLiveData = MutableLiveData<BillingSetupResult?>()
    private val payResultLiveData = MutableLiveData<PayResult?>()

    /**
     * Lazily builds the WUP Retrofit client; the !! throws if CommonService is not registered with
     * Axis.
     */
    val payCheckApi by lazy {
        Axis.getService(CommonService::class.java)!!.getRetrofit(
            ServerApiType.WUP
        ).create(PayVerifyPurchaseApi::class.java)
    }

    private val gpGoodsApi by lazy {
        Axis.getService(CommonService::class.java)!!
            .getRetrofit(ServerApiType.PHP)
            .create(GoodsApi::class.java)
    }
    /**
     * Assigned only in startBillingSetup, so querySkuDetails, endConnection or a consume before it
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var billingClient: BillingClient

    /**
     * Compared with PayInAppHelper.getSku(purchase.skus) to choose which purchase to consume or
     * verify; null after endConnection.
     */
    private var sku: String? = null

    private var goodsId: Long = 0

    private var goodsType: Int = 0

    private var connected: Boolean = false

    /**
     * code is the server result code, or -925 when the response carries no data; country is an
     * empty string when no country is available.
     */
    private fun reportVerifyResult(code: Int) {
        val params = HashMap<String, String?>()
        params["code"] = code.toString()
        params["sku"] = sku
        params["net"] = NetworkChecker.getNetworkType().toString()
        params["goodsId"] = goodsId.toString()
        params["goodsType"] = goodsType.toString()
        val serviceCountry = Axis.getService(CommonService::class.java)?.country
        params["country"] = serviceCountry ?: ""
        StatisticsManager.getInstance().onEventWithParams("BillingVerifyPurchaseResult", "", params)
    }

    /**
     * Consuming after verification lets the same in-app product be bought again. The outcome only
     * goes to statistics and is not retried.
     */
    private fun consumePurchase(purchase: Purchase) {
        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken)
            .build()

        billingClient.consumeAsync(consumeParams) { billingResult: BillingResult, _ ->
            StatisticsManager.getInstance()
                .onEventWithValue("BillingConsumeAfterVerifyPurchase", "setupCode:" + billingResult.responseCode)
        }
    }

    fun endConnection() {
        billingClient.endConnection()
        sku = null
    }

    /**
     * A null billingResult is reported as the string "null", and price is always "none".
     */
    private fun reportPurchaseResult(billingResult: BillingResult?) {
        val params = HashMap<String, String?>()
        params["code"] = billingResult?.responseCode.toString()
        params["sku"] = sku
        params["price"] = "none"
        params["net"] = NetworkChecker.getNetworkType().toString()
        params["goodsId"] = goodsId.toString()
        params["goodsType"] = goodsType.toString()
        val serviceCountry = Axis.getService(CommonService::class.java)?.country
        params["country"] = serviceCountry ?: ""
        StatisticsManager.getInstance().onEventWithParams("BillingPurchaseResult", "", params)
    }

    /**
     * Each call builds a new client. Its purchases listener receives the outcome of
     * launchBillingFlow, and enablePendingPurchases must be set before build.
     */
    fun startBillingSetup() {
        billingClient = BillingClient.newBuilder(getApplication())
            .setListener { billingResult, purchases ->
                reportPurchaseResult(billingResult)
                val responseCode = billingResult.responseCode
                // Only the first purchase whose sku matches is verified. A non-OK code, such as a
                // user cancel, or a null list is posted as a failed setup result, and the activity
                // then cancels and finishes.
                if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (purchase in purchases) {
                        if (sku == PayInAppHelper.getSku(purchase.skus)) {
                            verifyWithServer(purchase)
                            StatisticsManager.getInstance().onEventWithValue(
                                "BillingPurchaseStatus",
                                purchase.purchaseState.toString()
                            )
                            break
                        }
                    }
                } else {
                    setupResultLiveData.postValue(
                        BillingSetupResult(
                            false,
                            "fail:$responseCode"
                        )
                    )
                }
            }
            .enablePendingPurchases()
            .build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                StatisticsManager.getInstance()
                    .onEventWithValue("BillingSetupResult", "setupCode:" + billingResult.responseCode)
                val setupResponseCode = billingResult.responseCode
                // Reports setup success only after any leftover purchase of this sku is handled,
                // since an unconsumed in-app product cannot be bought again.
                if (setupResponseCode == BillingClient.BillingResponseCode.OK) {
                    connected = false

                    val params = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.SkuType.INAPP)
                        .build()
                    // With a matching owned purchase, success waits for its consume: a code of 0
                    // posts success:0, and any other code n posts fail:n. An empty list posts
                    // success at once.
                    billingClient.queryPurchasesAsync(params) { _, purchaseList ->

                        // 先消耗当前 sku 尚未消耗的购买
                        if (purchaseList.size > 0) {
                            for (purchase in purchaseList) {
                                if (sku == PayInAppHelper.getSku(purchase.skus)) {
                                    val consumeParams = ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.purchaseToken)
                                        .build()

                                    billingClient.consumeAsync(consumeParams) { billingResult: BillingResult, _ ->
                                        StatisticsManager.getInstance().onEventWithValue(
                                            "BillingSetupConsumeAsync",
                                            "setupCode:" + billingResult.responseCode
                                        )
                                        // 0 is BillingResponseCode.OK.
                                        if (billingResult.responseCode == 0) {
                                            setupResultLiveData.postValue(
                                                BillingSetupResult(
                                                    true,
                                                    "success:${billingResult.responseCode}"
                                                )
                                            )
                                        } else {
                                            setupResultLiveData.postValue(
                                                BillingSetupResult(
                                                    false,
                                                    "fail:${billingResult.responseCode}"
                                                )
                                            )
                                        }
                                    }
                                    break
                                }

                            }
                        } else {
                            setupResultLiveData.postValue(
                                BillingSetupResult(
                                    true,
                                    "success:$setupResponseCode"
                                )
                            )
                        }
                    }
                } else {
                    // The connection itself failed, so a setup code n is posted as fail:n and the
                    // activity cancels.
                    setupResultLiveData.postValue(
                        BillingSetupResult(
                            false,
                            "fail:$setupResponseCode"
                        )
                    )
                }
            }

            override fun onBillingServiceDisconnected() {
                connected = true
            }

        })

    }

    /**
     * Called after setup success. The purchase flow launches only when the query returns code 0
     * with at least one entry, using the first one. Otherwise only the statistics event is sent.
     */
    fun querySkuDetails(
        skuId: String,
        activity: Activity
    ) {
        val skuList = ArrayList<String>()
        skuList.add(skuId)

        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.INAPP)
            .build()

        billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            // Process the result.
            StatisticsManager.getInstance()
                .onEventWithValue("BillingQuerySkuDetails", "setupCode:" + billingResult.responseCode)
            if (billingResult.responseCode == 0 && skuDetailsList != null
                && skuDetailsList.size > 0
            ) {
                val skuDetail = skuDetailsList[0]
                skuDetail?.apply {
                    launchBillingFlow(
                        activity,
                        this
                    )
                }
            }
        }
    }

    /**
     * The purchase outcome arrives later in the listener set in startBillingSetup. The statistics
     * event is sent right after the launch call, whatever it returns.
     */
    private fun launchBillingFlow(
        activity: Activity,
        skuDetails: SkuDetails
    ) {
        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()
        billingClient.launchBillingFlow(
            activity,
            flowParams
        )
        StatisticsManager.getInstance().onEvent("BillingStartPayFlow")
    }

    /**
     * The purchase goes along with the call so that onResponse can consume it once the server
     * answers.
     */
    private fun verifyPurchase2(
        req: VerifyPurchaseReq,
        purchase: Purchase
    ) {
        newCall(payCheckApi.verifyPurchase(req)) { onResponse(purchase, it) }
    }

    /**
     * The user id comes from LoginService and is null when that service is absent. The Google part
     * holds this app's package name, the purchase token and the product id that the server checks.
     */
    private fun verifyWithServer(purchase: Purchase) {
        val req = VerifyPurchaseReq()
        val loginService = Axis.getService(LoginService::class.java)
        req.tId = loginService?.userId
        req.lGoodsId = goodsId
        req.iGoodsType = goodsType
        val ggPurchase = GooglePurchase()
        ggPurchase.sPackageName = PackageUtil.getPackageName(RuntimeContext.getContext())
        ggPurchase.sPurchaseToken = purchase.purchaseToken
        ggPurchase.sProductId = PayInAppHelper.getSku(purchase.skus)
        req.tGgPurchase = ggPurchase

        verifyPurchase2(req, purchase)

    }


    /**
     * With no response data, only -925 is reported: no PayResult is posted and the purchase is not
     * consumed. Otherwise a negative code posts a failure carrying the server's sMsg, and a
     * non-negative code posts success when the payload is present.
     */
    private fun onResponse(purchase: Purchase, response: ApiResponse<*>) {
        if (response.data == null) {
            reportVerifyResult(-925)
        } else {
            // This cast throws ClassCastException if the data is anything other than a WupResult.
            val result = response.data as WupResult<*>
            val resultCode = result.code
            reportVerifyResult(resultCode)
            if (resultCode < 0) {
                payResultLiveData.postValue(
                    PayResult(
                        false,
                        "fail:${((response.data as WupResult<*>?)?.data as VerifyPurchaseRsp?)?.sMsg}"
                    )
                )
            } else {
                val res: VerifyPurchaseRsp? =
                    (response.data as WupResult<*>).data as VerifyPurchaseRsp?
                res?.apply {
                    payResultLiveData.postValue(PayResult(true, "success"))
                }
            }

            // Verify完成后立刻消耗
            consumePurchase(purchase)
        }
    }

    /**
     * Must be called before startBillingSetup, since setup and the purchases listener match
     * purchases against this value.
     */
    fun setSku(sku: String) {
        this.sku = sku
    }


    fun getSetupResultLiveData(): MutableLiveData<BillingSetupResult?> {
        return setupResultLiveData
    }

    fun getPayResultLiveData(): MutableLiveData<PayResult?> {
        return payResultLiveData
    }

    /**
     * Only read when building the verify request and the statistics events.
     */
    fun setGoodsId(goodsId: Long) {
        this.goodsId = goodsId
    }

    fun setGoodsType(goodsType: Int) {
        this.goodsType = goodsType
    }
}
