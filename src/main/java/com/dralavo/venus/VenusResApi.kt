package com.dralavo.venus

import com.dralavo.venus.bean.VenusListBean
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

/** The PHP request of the model list. */
interface VenusResApi {

    /** The models, per type, that the Venus SDK of [venusVersion] can load; [whenToCall] names the caller. */
    @GET("/index.php?r=vfly/getVenusModelList")
    fun fetchVenusModelList(
        @Query("venus_version") venusVersion: String,
        @Query("when_to_call") whenToCall: String
    ): Single<VenusListBean>
}
