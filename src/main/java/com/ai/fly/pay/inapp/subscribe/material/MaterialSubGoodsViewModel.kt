/*
 * Publishes subscription goods for a material lock screen through goodsData, which observers read.
 * loadGoods uses goods preloaded by SubGoodsLoader when there are any. Otherwise it requests them
 * from the PHP server and falls back to SubGoodsLoader's default goods. materialType stays -1
 * unless setMaterialType runs before loadGoods.
 */
package com.ai.fly.pay.inapp.subscribe.material

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.ai.fly.pay.inapp.GoodsApi
import com.ai.fly.pay.inapp.GoodsResponse
import com.ai.fly.pay.inapp.PayInAppHelper
import com.ai.fly.pay.inapp.subscribe.SubGoodsLoader
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.log.GourdLog
import tv.athena.core.axis.Axis

class MaterialSubGoodsViewModel(application: Application) : BaseAndroidViewModel(application) {

    /**
     * Nothing here changes page, so every request asks for page 1.
     */
    private var page = 1
    private var materialType = -1

    fun setMaterialType(materType: Int) {
        materialType = materType
    }

    val goodsData = MutableLiveData<GoodsResponse.GoodsList>()

    private val gpGoodsApi by lazy {
        // Lazy, so the Retrofit API is only built when a preload miss first needs the network.
        Axis.getService(CommonService::class.java)!!.getRetrofit(ServerApiType.PHP).create(GoodsApi::class.java)
    }

    fun loadGoods() {
        SubGoodsLoader.preloadedSubLockGoods()?.let {
            GourdLog.info( "SubGoods material getPreload")
            goodsData.postValue(it)
            return
        }

        newCall(gpGoodsApi.materialSubLockGoods(page,materialType)) {
            PayInAppHelper.logResponse(it, "material_lock")
            //获取商品异常设置默认商品
            if ((it?.data?.code ?: -1 ) > 0 && it?.data?.goodsList() != null) {
                goodsData.postValue(it.data?.goodsList())
                GourdLog.info( "SubGoods material get new")
            } else {
                GourdLog.info( "SubGoods material setDefault")
                loadDefaultGoods()
            }
        }

    }

    /**
     * 使用默认商品.
     */
    private fun loadDefaultGoods() {
        val goodsList = SubGoodsLoader.defaultSubGoods()
        goodsData.postValue(goodsList)
    }

}
