/*
 * Supplies the subscription goods list to observers through a LiveData. It prefers the copy
 * preloaded by SubGoodsLoader and otherwise fetches the list itself, falling back to the loader's
 * default list whenever the fetch yields no usable list.
 */
package com.ai.fly.pay.inapp.subscribe

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.ai.fly.pay.inapp.GoodsApi
import com.ai.fly.pay.inapp.GoodsResponse.GoodsList
import com.ai.fly.pay.inapp.PayInAppHelper
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.log.GourdLog
import tv.athena.core.axis.Axis

class SubGoodsViewModel constructor(application: Application) : BaseAndroidViewModel(application) {

    private val goods: MutableLiveData<GoodsList?> = MutableLiveData()

    private val gpGoodsApi by lazy {
        Axis.getService(CommonService::class.java)!!
            .getRetrofit(ServerApiType.PHP)
            .create(GoodsApi::class.java)
    }

    fun goodsApi(): GoodsApi {
        return gpGoodsApi
    }


    fun goodsData(): MutableLiveData<GoodsList?> {
        return goods
    }

    fun loadGoods() {
        // The let block ends in postValue, which returns Unit rather than null, so the request
        // after ?: runs only when no preloaded list exists. A fetched list is posted but not
        // written back to the loader's cache.
        SubGoodsLoader.cachedSubGoods()?.let {
            GourdLog.log("SubGoods getPreload")
            goods.postValue(it)
        } ?: newCall(
            goodsApi().subscribeGoods(),
            body = { restReq ->
                PayInAppHelper.logResponse(restReq, "biz_sub")
                if (restReq?.data?.code ?: -1 > 0) {
                    restReq?.data?.goodsList()?.let {
                        goods.postValue(it)
                        GourdLog.log("SubGoods get new")
                        return@newCall
                    }
                }
                GourdLog.log("SubGoods setDefault")
                postDefaultGoods()
            })
    }

    fun postDefaultGoods() {

        goods.postValue(SubGoodsLoader.defaultSubGoods())
    }
}
