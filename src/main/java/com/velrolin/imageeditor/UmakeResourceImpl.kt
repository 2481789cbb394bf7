/*
 * Serves the editor's category, background and sticker lists by passing each DavinciService call
 * to a Retrofit interface built on RetrofitClient's shared instance.
 */
package com.velrolin.imageeditor

import com.dralavo.davinci.editor.module.bean.BgResult
import com.dralavo.davinci.editor.module.bean.CategoryResult
import com.dralavo.davinci.editor.module.bean.Result
import com.dralavo.davinci.editor.module.bean.StickerResult
import service.DavinciService
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

class UmakeResourceImpl : DavinciService {

    interface UmakeService {
        @GET("index.php?r=umake/getUmakePicCates")
        fun getCategories(): Call<Result<CategoryResult>>

        /**
         * Each page request carries a fixed data_type and num=20 in the path, plus the category
         * type and page number as query parameters.
         */
        @GET("index.php?r=umake/UmakePicSource&data_type=bg_pic&num=20")
        fun getBgPics(@Query("type") cateType: String, @Query("page") page: Int): Call<Result<BgResult>>

        @GET("index.php?r=umake/UmakePicSource&data_type=sticker&num=20")
        fun getStickers(@Query("type") cateType: String, @Query("page") page: Int): Call<Result<StickerResult>>
    }

    /**
     * Created once per instance; its first use also runs RetrofitClient's initialization.
     */
    private val api = RetrofitClient.retrofit.create(UmakeService::class.java)

    override fun fetchCategories(): Call<Result<CategoryResult>> {
        // Returns an unexecuted Call; the caller decides whether to execute or enqueue it.
        return api.getCategories()
    }

    override fun fetchBackgrounds(cateType: String, page: Int): Call<Result<BgResult>> {
        return api.getBgPics(cateType = cateType, page = page)
    }

    override fun fetchStickers(cateType: String, page: Int): Call<Result<StickerResult>> {
        return api.getStickers(cateType = cateType, page = page)
    }

}
