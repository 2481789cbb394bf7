package com.ai.fly.utils.link

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/** PHP API of the links the server hands out by type (e.g. "privacy"). */
interface LinkApi {

    @GET("/index.php?r=vfly/getLink")
    fun getLink(@Query("type") linkType: String): Observable<LinkRsp>
}
