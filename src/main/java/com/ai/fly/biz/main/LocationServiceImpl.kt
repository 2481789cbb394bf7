package com.ai.fly.biz.main

import com.ai.fly.base.bean.LocationRsp
import com.ai.fly.base.bean.RestResponse
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import io.reactivex.Observable
import retrofit2.http.GET
import tv.athena.core.axis.Axis

class LocationServiceImpl : LocationService {

    interface LocationApi {
        @GET("/location")
        fun getLocation(): Observable<RestResponse<LocationRsp>>
    }

    override fun getLocation(): Observable<RestResponse<LocationRsp>> {
        val common = Axis.getService(CommonService::class.java)
            ?: return Observable.error(IllegalStateException("CommonService is not available"))
        return common.getRetrofit(ServerApiType.LOCATION).create(LocationApi::class.java).getLocation()
    }
}
