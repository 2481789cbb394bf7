/*
 * Keeps process-wide cached copies of two goods lists fetched from the server, plus a built-in
 * fallback list; the cached lists are the subscription list and a material sub-lock list requested
 * per group and emo count. Each preload stores the fetched list only when the response is usable,
 * and otherwise resets that cache to null. Readers take the caches through the getters, and
 * release empties both.
 */
package com.ai.fly.pay.inapp.subscribe

import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.ai.fly.pay.R
import com.ai.fly.pay.inapp.GoodsApi
import com.ai.fly.pay.inapp.GoodsResponse.GoodsList
import com.ai.fly.pay.inapp.PayInAppHelper
import com.bi.basesdk.pojo.MoreInfo
import com.dralavo.arch.viewmodel.BaseViewModel
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.log.GourdLog
import tv.athena.core.axis.Axis

object SubGoodsLoader : BaseViewModel() {
    /**
     * Built on first use from the PHP Retrofit instance of CommonService; the !! throws if Axis
     * has no CommonService registered.
     */
    private val gpGoodsApi by lazy {
        Axis.getService(CommonService::class.java)!!
            .getRetrofit(ServerApiType.PHP)
            .create(GoodsApi::class.java)
    }

    // 订阅付费类
    private var subGoods: GoodsList? = null

    private var materialSubLockGoods: GoodsList? = null

    fun goodsApi(): GoodsApi {
        return gpGoodsApi
    }

    fun cachedSubGoods(): GoodsList? {
        return subGoods
    }

    fun preloadedSubLockGoods(): GoodsList? {
        return materialSubLockGoods
    }

    fun preLoadSubGoods() {
        // The elvis binds tighter than >, so a missing response, data or code counts as -1 and
        // fails the check, just as a code of 0 does. Returning from newCall after storing skips
        // the reset below, so the cache ends up holding either this response's list or null.
        newCall(
            goodsApi().subscribeGoods(),
            body = { restReq ->
                PayInAppHelper.logResponse(restReq, "biz_sub")
                if (restReq?.data?.code ?: -1 > 0) {
                    restReq?.data?.goodsList()?.let {
                        GourdLog.log("SubGoodsLoader preLoadSubGoods")
                        subGoods = it
                        return@newCall
                    }
                }

                subGoods = null
            })
    }

    fun preLoadMaterialSubLockGoods(group:Int,emoCount:Int) {
        // Same flow as preLoadSubGoods, except that group and emoCount are passed into the request
        // and the result is kept in materialSubLockGoods.
        newCall(
            goodsApi().materialSubLockGoods(group,emoCount),
            body = { restReq ->
                PayInAppHelper.logResponse(restReq, "material_lock")
                if (restReq?.data?.code ?: -1 > 0) {
                    restReq?.data?.goodsList()?.let {
                        GourdLog.log("SubGoodsLoader preLoadMaterialSubLockGoods")
                        materialSubLockGoods = it
                        return@newCall
                    }
                }

                materialSubLockGoods = null
            })
    }


    fun release() {
        this.onCleared()
    }

    override fun onCleared() {
        super.onCleared()

        subGoods = null
        materialSubLockGoods = null
    }


    /**
     * 默认商品
     */
    fun defaultSubGoods(): GoodsList {
        // Builds a new two-entry list on each call, with the monthly SKU first and the yearly
        // second and texts read from resources; SubGoodsViewModel posts it when no server list is
        // usable.
        val goodsList = mutableListOf<MoreInfo>()
        goodsList.add(MoreInfo().apply {
            sku = monthSku()
            // If RuntimeContext.getContext() returns null, the description stays null.
            desc = RuntimeContext.getContext()?.getString(R.string.pay_default_desc)
            detailDesc = RuntimeContext.getContext()?.getString(R.string.pay_default_detail_desc_week)
        })
        goodsList.add(MoreInfo().apply {
            sku = yearSku()
            desc = RuntimeContext.getContext()?.getString(R.string.pay_default_desc)
            detailDesc = RuntimeContext.getContext()?.getString(R.string.pay_default_detail_desc_year)
            discount = 58
        })
        return GoodsList().apply {
            this.list = goodsList
        }
    }

    fun emptyGoods(): GoodsList? {
        return null
    }

    fun monthSku(): String {
        return "mb_sub_1month"
    }

    fun yearSku(): String {
        return "mb_sub_1year"
    }

}
