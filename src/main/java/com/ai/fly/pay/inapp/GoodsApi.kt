package com.ai.fly.pay.inapp

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/** PHP API of the goods sold on the pay screens. */
interface GoodsApi {

    /** The subscription goods of the subscribe screen. */
    @GET("/index.php?r=vfly/getSubGoods")
    fun subscribeGoods(): Observable<GoodsResponse>

    /** The subscription goods that unlock the subscribe-locked material [materialId]. */
    @GET("/index.php?r=vfly/getMaterialSubGoods")
    fun materialSubLockGoods(@Query("page") page: Int, @Query("material_id") materialId: Int): Observable<GoodsResponse>
}
