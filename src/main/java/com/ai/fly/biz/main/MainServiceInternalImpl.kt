/*
 * Sends the launch request over the WUP Retrofit client. doLaunch fills a LaunchReq with
 * CommonService's user id and the SIM operator, and LaunchApi maps it to the "launch" method of
 * the "mvui" server.
 */
package com.ai.fly.biz.main

import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.wup.VF.LaunchReq
import com.ai.fly.base.wup.VF.LaunchRsp
import com.dralavo.net.wup.converter.WupMethod
import com.dralavo.net.wup.converter.WupServer
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST
import tv.athena.core.axis.Axis

class MainServiceInternalImpl : MainServiceInternal {

    interface LaunchApi {
        @WupMethod("launch")
        @WupServer("mvui")
        @POST("/")
        fun launch(@Body req: LaunchReq): Observable<LaunchRsp>
    }

    override fun doLaunch(simOperator: String?): Observable<LaunchRsp> {
        // Without CommonService no request can be built, so the failure comes through the returned
        // Observable instead of being thrown.
        val common = Axis.getService(CommonService::class.java)
            ?: return Observable.error(IllegalStateException("CommonService is not available"))
        val req = LaunchReq().also {
            it.tId = common.userId
            // A null operator is sent as an empty string.
            it.sSimOperator = simOperator ?: ""
        }
        return common.getRetrofit(ServerApiType.WUP).create(LaunchApi::class.java).launch(req)
    }
}
