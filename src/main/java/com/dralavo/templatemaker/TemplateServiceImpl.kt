/*
 * Fetches the template maker's effect categories and effect lists from the PHP server, reads "make
 * the same" template configs, and opens the template maker from such a config. The category and
 * list calls go through the repository's fetch with a fetch policy, while the config calls are
 * plain Singles. Every network call is wrapped by the private single helper, which runs the
 * Retrofit call synchronously when subscribed and fails on an empty body.
 * launchTemplateMakerWithSame pairs the user's picked media with the config's slots by index to
 * build the TemplateSessionConfig.
 */
package com.dralavo.templatemaker

import android.app.Activity
import app.template.download.BackgroundVideoTask
import app.template.download.BaseDownloadTask
import com.ai.fly.base.bean.RestResponse
import com.ai.fly.base.repository.CacheType
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.repository.ServiceBackedRepository
import com.ai.fly.biz.material.edit.localvideoedit.report.EffectListRsp
import com.ai.fly.biz.material.edit.localvideoedit.report.GetEffectCategoryRsp
import com.ai.fly.biz.material.edit.localvideoedit.report.ProPhpApi
import com.ai.material.pro.bean.EffectConfig
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.arch.repository.FetchPolicy
import com.dralavo.templatemaker.bean.GetConfBymakeIdRsp
import com.dralavo.templatemaker.bean.TemplateSessionConfig
import io.reactivex.Observable
import io.reactivex.Single
import response.NotificationResponse
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.http.GET
import retrofit2.http.Query
import tv.athena.annotation.ServiceRegister

/** The template maker's effects: the PHP effect panel data it shares with the pro editor. */
@ServiceRegister(serviceInterface = TemplateService::class)
class TemplateServiceImpl : ServiceBackedRepository(), TemplateService {

    /**
     * Both API proxies come from the same PHP Retrofit and are created once, when the service is
     * built.
     */
    private val api = getRetrofit(ServerApiType.PHP).create(ProPhpApi::class.java)
    private val makeSameApi = getRetrofit(ServerApiType.PHP).create(MakeSamePhpApi::class.java)
    private val jsonCacheFactory = getCacheFactory(CacheType.JSON)

    override fun getEffectCate(useCache: Boolean): Observable<NotificationResponse<GetEffectCategoryRsp>> {
        // The key is fixed, so every category request shares one cache entry.
        val cacheKey = jsonCacheFactory.createCacheKey(GetEffectCategoryRsp::class.java, "tm_effect_cate")
        // useCache picks CACHE_NET; otherwise the policy is ONLY_NET.
        return fetch(if (useCache) FetchPolicy.CACHE_NET else FetchPolicy.ONLY_NET, cacheKey, single { api.fetchAllEffectCategory() })
    }

    /**
     * These pages are never cached: the key is null and the policy is ONLY_NET.
     */
    override fun getEffectListByCate(cate: String?, page: Int, num: Int): Observable<NotificationResponse<EffectListRsp>> =
        fetch(FetchPolicy.ONLY_NET, null, single { api.fetchEffectListByCategory(cate, page, num) })

    /**
     * Nothing sets a scheduler here, so the blocking call runs on whatever thread subscribes.
     */
    override fun getConfByUmakeId(makeId: String): Observable<GetConfBymakeIdRsp> =
        single { makeSameApi.getConfByUmakeId(makeId) }.toObservable()

    override fun getConfBySkyMediaUmakeId(makeId: String): Observable<RestResponse<MaterialItem>> =
        single { makeSameApi.getConfBySkyMediaUmakeId(makeId) }.toObservable()

    override fun launchTemplateMakerWithSame(
        activity: Activity,
        data: GetConfBymakeIdRsp.Data,
        resList: List<BaseDownloadTask<*>>,
        paths: ArrayList<Pair<String, Int>>
    ) {
        // The first BackgroundVideoTask in resList gives the file. Without one, the path is "".
        // The id is 0 when bgVideoInfo is null.
        val bgVideo = resList.filterIsInstance<BackgroundVideoTask>().firstOrNull()
        val builder = TemplateSessionConfig.Builder(data.bgVideoInfo?.id ?: 0L, bgVideo?.path ?: "")
        // The picked media fill the template's slots in order, each with the effect its slot names.
        val slots = data.makeInfo?.config.orEmpty()
        // A type of 2 is kept; any other type becomes 1. Media beyond the slots still get a
        // config, only without an effect item. For example, with 3 paths and 2 slots, the third
        // has no effect.
        paths.forEachIndexed { i, (path, type) ->
            val effect = EffectConfig.Builder().setInputPath(path).setInputType(if (type == 2) 2 else 1)
            // The slot's effId is looked up in effectItems. A missing key or a null map leaves the
            // effect item unset.
            slots.getOrNull(i)?.let { data.effectItems?.get(it.effId) }?.let { effect.setEffectItem(it) }
            builder.addEffectConfig(effect.build())
        }
        TemplateMaker.launch(activity, builder.build())
    }

    /** The call made when subscribed to; a reply without a body fails. */
    private fun <T> single(call: () -> Call<T>): Single<T> = Single.fromCallable {
        // execute() blocks the subscribing thread until the reply arrives.
        val response = call().execute()
        // Retrofit gives no body for a non-2xx reply, so such a reply surfaces here as an
        // HttpException.
        response.body() ?: throw HttpException(response)
    }
}

/** The PHP server's template configs for "make the same". */
interface MakeSamePhpApi {
    @GET("/index.php?r=vfly/getConfByUmakeId")
    fun getConfByUmakeId(@Query("makeId") makeId: String): Call<GetConfBymakeIdRsp>

    @GET("/index.php?r=vfly/getConfBySkyMediaUmakeId")
    fun getConfBySkyMediaUmakeId(@Query("makeId") makeId: String): Call<RestResponse<MaterialItem>>
}
