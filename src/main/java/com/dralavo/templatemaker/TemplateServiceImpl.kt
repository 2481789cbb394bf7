package com.dralavo.templatemaker

import com.ai.fly.base.repository.CacheType
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.repository.ServiceBackedRepository
import com.ai.fly.biz.material.edit.localvideoedit.report.EffectListRsp
import com.ai.fly.biz.material.edit.localvideoedit.report.GetEffectCategoryRsp
import com.ai.fly.biz.material.edit.localvideoedit.report.ProPhpApi
import com.dralavo.arch.repository.FetchPolicy
import io.reactivex.Observable
import io.reactivex.Single
import response.NotificationResponse
import retrofit2.Call
import retrofit2.HttpException
import tv.athena.annotation.ServiceRegister

/** The template maker's effects: the PHP effect panel data it shares with the pro editor. */
@ServiceRegister(serviceInterface = TemplateService::class)
class TemplateServiceImpl : ServiceBackedRepository(), TemplateService {

    private val api = getRetrofit(ServerApiType.PHP).create(ProPhpApi::class.java)
    private val jsonCacheFactory = getCacheFactory(CacheType.JSON)

    override fun getEffectCate(useCache: Boolean): Observable<NotificationResponse<GetEffectCategoryRsp>> {
        val cacheKey = jsonCacheFactory.createCacheKey(GetEffectCategoryRsp::class.java, "tm_effect_cate")
        return fetch(if (useCache) FetchPolicy.CACHE_NET else FetchPolicy.ONLY_NET, cacheKey, single { api.fetchAllEffectCategory() })
    }

    override fun getEffectListByCate(cate: String?, page: Int, num: Int): Observable<NotificationResponse<EffectListRsp>> =
        fetch(FetchPolicy.ONLY_NET, null, single { api.fetchEffectListByCategory(cate, page, num) })

    /** The call made when subscribed to; a reply without a body fails. */
    private fun <T> single(call: () -> Call<T>): Single<T> = Single.fromCallable {
        val response = call().execute()
        response.body() ?: throw HttpException(response)
    }
}
