/*
 * Wraps the GoogleBilling singleton: it sets up billing and registers a purchase listener when
 * created, and unregisters the listener when cleared. Every outcome is reported through four
 * LiveData objects that callers read through the getters. Sku detail queries, acknowledgements and
 * purchase queries post their results from billing callbacks, and those callbacks also send
 * statistics events tagged with bizLabel.
 */
package com.ai.fly.pay.inapp.subscribe

import android.app.Activity
import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.ai.fly.pay.inapp.PayInAppHelper
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.googlebilling.GoogleBilling
import com.dralavo.googlebilling.PurchaseListener
import com.dralavo.log.GourdLog
import app.billing.PurchaseResult
import app.billing.PurchasesQueryResult
import app.billing.SkuDetailsResult
import statistics.StatisticsManager

class SubPayViewModel(application: Application) : BaseAndroidViewModel(application) {
    private val tag = "SubscribeViewModel"

    private val purchasesUpdated: MutableLiveData<PurchasesQueryResult> = MutableLiveData()
    private val acknowledgeResult: MutableLiveData<PurchaseResult> = MutableLiveData()
    private val queryPurchasesResult: MutableLiveData<PurchaseResult> = MutableLiveData()
    private val skuDetailsResult: MutableLiveData<SkuDetailsResult> = MutableLiveData()
    /**
     * Forced by init, so the listener exists from construction; each update it receives is posted
     * to purchasesUpdated with an empty message.
     */
    val purchaseListener: PurchaseListener by lazy {
        PurchaseListener { responseCode, list ->
            GourdLog.log(tag, "onPurchasesUpdated:${PayInAppHelper.joinSkus(list?.firstOrNull()?.skus)}")
            purchasesUpdated.postValue(PurchasesQueryResult(responseCode, "", list))
        }
    }
    /**
     * Sent as the label of each statistics event. It stays empty until updateBizLabel is called,
     * so call that before starting queries if their events need a label.
     */
    private var bizLabel = ""
    init {
        GoogleBilling.instance.setup(RuntimeContext.getContext())
        GoogleBilling.instance.addListener(purchaseListener)
    }

    /**
     * Posts code 0 with the details on success, or the billing error code with null details on
     * failure, always tagged with skuType so an observer can tell which query it answers.
     */
    fun querySkuDetails(skuIdList: List<String>, skuType: String) {
        GoogleBilling.instance.querySkuDetails(skuIdList, skuType, {
            val skuDetailsResultLive = skuDetailsResult
            GourdLog.log(tag, "query sku detail successfully")
            skuDetailsResultLive.postValue(SkuDetailsResult(skuType, 0, "success", it))
            StatisticsManager.instance.onEvent("BillingQuerySkuDetails", bizLabel, hashMapOf("result" to "Success"))
        }, { i: Int, s: String ->
            GourdLog.log("${tag}Failed to get sku list. $s($i)")
            skuDetailsResult.postValue(SkuDetailsResult(skuType, i, "Failed", null))

            StatisticsManager.instance.onEvent("BillingQuerySkuDetails", bizLabel, hashMapOf("result" to "Failed($i)"))
        })
    }

    fun updateBizLabel(bizLabel: String) {
        this.bizLabel = bizLabel
    }
    /**
     * Only the error callback is handled here. It posts to purchasesUpdated with a null list, the
     * same LiveData the purchase listener feeds, so launch errors and purchase updates reach
     * observers through one stream.
     */
    fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails) {
        GoogleBilling.instance.launchBillingFlow(activity, skuDetails, { i: Int, s: String ->
            purchasesUpdated.postValue(PurchasesQueryResult(i, s, null))
        })
    }

    fun acknowledgePurchases(list: List<Purchase>?) {
        // A null list fails the != false test just as an empty one does, so both return without
        // posting anything.
        if (list?.isEmpty() != false) return
        // acknowledgSize counts finished callbacks, success or failure, and the result is posted
        // once it reaches list.size. Example with two unacknowledged purchases: the first fails,
        // so acknowledgeFailed becomes true and the count is 1. When the second succeeds, the
        // count reaches 2 and the success callback still posts -10086 because of the flag.
        var acknowledgSize = 0
        var acknowledgeFailed = false
        var allPurchased = true
        for (p in list) {
            if (!p.isAcknowledged) {
                allPurchased = false
                GourdLog.log(tag, "start acknowledge purchase on result. ${PayInAppHelper.joinSkus(p.skus)}")
                GoogleBilling.instance.acknowledgePurchase(p.purchaseToken, {
                    GourdLog.log(tag, "acknowledge purchase success on result. $it")

                    if (++acknowledgSize == list.size) {
                        if (acknowledgeFailed) {
                            acknowledgeResult.postValue(PurchaseResult(-10086, "fail", acknowledgSize, list))
                        } else {
                            acknowledgeResult.postValue(PurchaseResult(0, "success", acknowledgSize, list))
                        }
                    }

                    StatisticsManager.instance.onEvent("BillingGlobalAcknowledge", bizLabel, hashMapOf("result" to "Success"))
                }, { i: Int, s: String ->
                    GourdLog.log(tag, "acknowledge purchase failed on result. $s($i)")
                    // A failed acknowledgement still counts towards completion, but the result is reported as failed
                    acknowledgeFailed = true
                    if (++acknowledgSize == list.size) {
                        acknowledgeResult.postValue(PurchaseResult(-10086, "fail", acknowledgSize, list))
                    }

                    StatisticsManager.instance.onEvent("BillingGlobalAcknowledge", bizLabel, hashMapOf("result" to "Failed($i),${PayInAppHelper.joinSkus(p.skus)}"))
                })

            }
        }

        // allPurchased stays true only when no acknowledgement was started, so this post never
        // competes with the callbacks; it reports 10086 with the full list size.
        if (allPurchased) {
            acknowledgeResult.postValue(PurchaseResult(10086, "success", list.size, list))
        }
    }

    fun queryPurchases(skyType: String) {
        // Unlike acknowledgePurchases, a non-empty list whose purchases are all acknowledged posts
        // code 0 here, while an empty or null list posts 10086 with a count of 0.
        GoogleBilling.instance.queryPurchases(skyType, success@{ purchaseList ->
            StatisticsManager.instance.onEvent("BillingQueryPurchases", bizLabel, hashMapOf("result" to "Success"))
            if (purchaseList == null || purchaseList.isEmpty()) {
                queryPurchasesResult.postValue(PurchaseResult(10086, "success", 0, purchaseList))
                return@success
            }
            var acknowledgSize = 0
            var allPurchased = true
            for (p in purchaseList) {
                if (!p.isAcknowledged) {
                    allPurchased = false
                    GourdLog.log(tag, "start acknowledge purchase on result. ${PayInAppHelper.joinSkus(p.skus)}")
                    GoogleBilling.instance.acknowledgePurchase(p.purchaseToken, {
                        GourdLog.log(tag, "acknowledge purchase success on result. $it")
                        if (++acknowledgSize == purchaseList.size) {
                            // Set through value rather than postValue, so these acknowledgement
                            // callbacks must arrive on the main thread.
                            queryPurchasesResult.value = PurchaseResult(0, "success", purchaseList.size, purchaseList)
                        }
                        StatisticsManager.instance.onEvent("BillingSetupAcknowledge", bizLabel, hashMapOf("result" to "Success"))
                    }, { i: Int, s: String ->
                        GourdLog.log(tag, "acknowledge purchase failed on result. $s($i)")
                        // Each failure posts at once, so observers may receive several results.
                        // The post-increment passes the count from before this failure, for
                        // example 0 for the first callback to finish.
                        queryPurchasesResult.value = PurchaseResult(-10086, "fail", acknowledgSize++, purchaseList)

                        StatisticsManager.instance.onEvent("BillingSetupAcknowledge", bizLabel, hashMapOf("result" to "Failed($i)"))
                    })
                }
            }

            if (allPurchased) {
                queryPurchasesResult.postValue(PurchaseResult(0, "success", purchaseList.size, purchaseList))
            }

        }, { i, s ->
            queryPurchasesResult.postValue(PurchaseResult(i, s, 0, null))
            StatisticsManager.instance.onEvent("BillingQueryPurchases", bizLabel, hashMapOf("result" to "Failed($i)"))
        })
    }

    override fun onCleared() {
        super.onCleared()
        GoogleBilling.instance.removeListener(purchaseListener)
    }

    fun skuDetailsData(): MutableLiveData<SkuDetailsResult> {
        return skuDetailsResult
    }

    fun purchasesUpdatedData(): MutableLiveData<PurchasesQueryResult> {
        return purchasesUpdated
    }

    fun queryPurchasesData(): MutableLiveData<PurchaseResult> {
        return queryPurchasesResult
    }

    fun acknowledgeData(): MutableLiveData<PurchaseResult> {
        return acknowledgeResult
    }

    companion object
}
