/*
 * Fetches the model list from the server through Retrofit, or reuses a JSON copy kept in
 * preferences for up to one day, then tags every model with a type string for its group.
 * getVenusModelList picks the source and caches fresh responses, then calls vn2SetType inside the
 * same map step.
 */
package com.dralavo.venus

import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.repository.ServiceBackedRepository
import com.dralavo.commonutil.util.PrefUtils
import com.dralavo.venus.bean.VenusListBean
import com.dralavo.venus.bean.VenusModelGroup
import io.reactivex.Single
import json.JsonUtil
import tv.athena.annotation.ProguardKeepClass
import tv.athena.annotation.ServiceRegister

/**
 * 内部使用的 service
 */
@ProguardKeepClass
@ServiceRegister(serviceInterface = VenusResourceInternal::class)
internal class VenusResourceInternal : ServiceBackedRepository() {
    /**
     * Created once per instance from the repository's PHP-type Retrofit; every network fetch goes
     * through it.
     */
    private val venusResApi = getRetrofit(ServerApiType.PHP).create(VenusResApi::class.java)
    /**
     * 从服务器获取模型列表数据
     * @param venusVersion  对应版本号
     */
    private fun getVenusModelListForNet(venusVersion: String, whenToCall: String): Single<VenusListBean> {
        return venusResApi.fetchVenusModelList(venusVersion, whenToCall)
    }

    /**
     * Skips a null group or null list and overwrites each model's type with its list's fixed
     * string, so repeated calls give the same result.
     */
    fun vn2SetType(group: VenusModelGroup?) {
        //给各个模型设置类型
        group?.getHair()?.forEach { model ->
            model.type = "vn2Hair"
        }
        group?.getCartoon()?.forEach { model ->
            model.type = "vn2Cartoon"
        }
        group?.getComic()?.forEach { model ->
            model.type = "vn2Comic"
        }
        group?.getAnimal()?.forEach { model ->
            model.type = "vn2Animal"
        }
        group?.getSky()?.forEach { model ->
            model.type = "vn2Sky"
        }
        group?.getClothes()?.forEach { model ->
            model.type = "vn2Clothes"
        }
        group?.getFace()?.forEach { model ->
            model.type = "vn2Face"
        }
        group?.getHead()?.forEach { model ->
            model.type = "vn2Head"
        }
        group?.getPortrait()?.forEach { model ->
            model.type = "vn2Portrait"
        }
    }

    /**
     * 获取模型列表，一天以内优先使用本地缓存
     */
    fun getVenusModelList(venusVersion: String, whenToCall: String): Single<VenusListBean>? {
        // Defaults to 0 when nothing was saved, so now minus 0 exceeds 86400000 ms and the first
        // call goes to the network.
        val saveTime = PrefUtils.getLong("KEY_SAVE_TIME", 0L)
        var venusListBean =
            if (System.currentTimeMillis() - saveTime > 86400000L){
                //大于1天，请求数据
                getVenusModelListForNet(venusVersion, whenToCall)
            }else{
                //一天以内
                val venusBeanJson = PrefUtils.getString("KEY_VENUS_RSP_JSON", "")
                // An empty or missing cache within the day also falls back to the network.
                if (venusBeanJson.isNullOrEmpty()){
                    //没有找到本地内容，请求数据
                    getVenusModelListForNet(venusVersion, whenToCall)
                }else{
                    try {
                        // Malformed cached JSON throws here and the catch falls back to the
                        // network.
                        val bean = JsonUtil.fromJson<VenusListBean>(venusBeanJson, VenusListBean::class.java)
                        Single.just(bean)
                    } catch (e: Exception) {
                        //解析失败
                        getVenusModelListForNet(venusVersion, whenToCall)
                    }
                }
            }
        // Reuses the saveTime read above, so only the stale branch writes back with a new
        // timestamp; the JSON is stored before types are set, so types are reapplied on every
        // read.
        return venusListBean?.map { videoData ->
            if (System.currentTimeMillis() - saveTime > 86400000L){
                PrefUtils.putLong("KEY_SAVE_TIME", System.currentTimeMillis())
                PrefUtils.putString("KEY_VENUS_RSP_JSON", JsonUtil.toJson(videoData))
            }
            val group = videoData?.data
            //设置类型
            group?.getVenus()?.forEach { model ->
                model.type = "venus"
            }
            vn2SetType(group)
            videoData
        }  }


}
