package com.ai.fly.commopt

import com.ai.fly.base.bean.BasicRestResponse
import io.reactivex.Observable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The statistics log of the PHP report server. */
interface PhpStatisticsApi {

    /** Posts one event: `event`, `timestamp`, `sign` and `property` (a JSON object as text). */
    @FormUrlEncoded
    @POST("/index.php?r=index/commonLog")
    fun report(@FieldMap params: Map<String, String>): Observable<BasicRestResponse>
}
