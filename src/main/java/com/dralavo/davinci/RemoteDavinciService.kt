/*
 * Implements DavinciService against a remote HTTP API: TheService declares the endpoints for
 * Retrofit, and each override forwards to the proxy built from defaultRetrofit. Every method
 * returns an unexecuted Call, so the caller decides whether to run it synchronously or enqueue it.
 */
package com.dralavo.davinci

import com.dralavo.davinci.editor.module.bean.BgResult
import com.dralavo.davinci.editor.module.bean.CategoryResult
import com.dralavo.davinci.editor.module.bean.Result
import com.dralavo.davinci.editor.module.bean.StickerResult
import service.DavinciService
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

class RemoteDavinciService : DavinciService {


    interface TheService {

        @GET("commom/apiCustom.php?funcName=getCustomCate")
        fun fetchCategories(): Call<Result<CategoryResult>>

        /**
         * Paths are relative to defaultRetrofit's base URL; num=20 is fixed, and type and page are
         * appended as query parameters, e.g. type=a&page=2.
         */
        @GET("commom/apiCustom.php?funcName=getCustomPicByType&num=20")
        fun fetchBackgrounds(
            @Query("type") cateType: String,
            @Query("page") page: Int
        ): Call<Result<BgResult>>

        @GET("commom/apiCustom.php?funcName=getStickerByType&num=20")
        fun fetchStickers(
            @Query("type") cateType: String,
            @Query("page") page: Int
        ): Call<Result<StickerResult>>

    }

    /**
     * Reading defaultRetrofit here initializes it on first use, with the base URL chosen from the
     * option stored at that moment.
     */
    private val api: TheService = defaultRetrofit.create(TheService::class.java)

    override fun fetchCategories(): Call<Result<CategoryResult>> {
        return api.fetchCategories()
    }

    override fun fetchBackgrounds(cateType: String, page: Int): Call<Result<BgResult>> {
        return api.fetchBackgrounds(cateType, page)
    }

    override fun fetchStickers(cateType: String, page: Int): Call<Result<StickerResult>> {
        return api.fetchStickers(cateType, page)
    }

}
