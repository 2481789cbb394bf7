package com.dralavo.onlinegallery

import com.dralavo.onlinegallery.bean.OnlineImageCateRsp
import com.dralavo.onlinegallery.bean.OnlineImageListRsp
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

/** The online gallery's PHP API: its categories, and a category's images page by page. */
interface GalleryApi {

    @get:GET("/index.php?r=vfly/getGalleryCate")
    val galleryCate: Single<OnlineImageCateRsp>

    /** Page [page] (from 1) of [num] images of category [type]. */
    @GET("/index.php?r=vfly/getGalleryList")
    fun getGalleryList(@Query("type") type: String?, @Query("page") page: Int, @Query("num") num: Int): Single<OnlineImageListRsp>
}
