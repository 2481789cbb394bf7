package com.ai.fly.biz.main

import com.ai.fly.base.bean.LocationRsp
import com.ai.fly.base.bean.RestResponse
import io.reactivex.Observable

/** Where the device is, as the location server tells it from the request's address. */
interface LocationService {
    fun getLocation(): Observable<RestResponse<LocationRsp>>
}
