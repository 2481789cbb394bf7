/*
 * Retrofit GET endpoints on one PHP router. Each path fixes the route with r=, and each method
 * returns an unexecuted Call that the caller runs with execute or enqueue.
 */
package com.ai.fly.biz.material.edit.localvideoedit.report

import com.ai.fly.base.bean.GetFontByNameResult
import com.ai.fly.base.bean.RestResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/** PHP requests of the pro editor's effect panel and fonts. */
interface ProPhpApi {

    @GET("/index.php?r=vfly/getEffectCategory")
    fun fetchAllEffectCategory(): Call<GetEffectCategoryRsp>

    /**
     * Retrofit appends type, page and num after the fixed r= parameter; a null category leaves
     * type out of the query.
     */
    @GET("/index.php?r=vfly/getEffectListByCategory")
    fun fetchEffectListByCategory(@Query("type") category: String?, @Query("page") page: Int,
                                  @Query("num") num: Int): Call<EffectListRsp>

    @GET("/index.php?r=vfly/getFontByNames")
    fun getFontByNamesList(@Query("names") names: String): Call<RestResponse<List<GetFontByNameResult>>>
}
