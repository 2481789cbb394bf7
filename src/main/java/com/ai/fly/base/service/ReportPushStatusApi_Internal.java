/*
 * Declares the push-status call as a Retrofit POST to the root path with the request as body.
 * Annotations name its WUP servant, its function and ReportUserIdProvider as the user-id source.
 */
package com.ai.fly.base.service;

import com.ai.fly.base.wup.VF.PushStatusReq;
import com.dralavo.net.wup.converter.UseUserIdProvider;
import com.dralavo.net.wup.converter.WupFunction;
import com.dralavo.net.wup.converter.WupServant;

import io.reactivex.Observable;

import retrofit2.RetrofitInternalService;
import retrofit2.http.Body;
import retrofit2.http.POST;

@RetrofitInternalService
public interface ReportPushStatusApi_Internal {

    @POST("/")
    @WupServant("mvui")
    @WupFunction("reportPushStatus")
    @UseUserIdProvider(ReportServiceImpl.ReportUserIdProvider.class)
    Observable<Integer> reportPushStatus(@Body PushStatusReq pushStatusReq);
}
