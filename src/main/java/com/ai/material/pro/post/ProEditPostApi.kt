package com.ai.material.pro.post

import com.ai.fly.base.bean.BasicRestResponse
import io.reactivex.Observable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** PHP request that publishes a material made in the pro editor. */
interface ProEditPostApi {
    @FormUrlEncoded
    @POST("/index.php?r=umake/logUserMakeEffect")
    fun postUserMakeEffect(@FieldMap params: Map<String, String?>): Observable<BasicRestResponse>
}
