package com.ai.fly.base.service;

import com.ai.fly.base.wup.ZCOMM.ReportEventReq;
import com.dralavo.net.wup.converter.UseUserIdProvider;
import com.dralavo.net.wup.converter.WupFunction;
import com.dralavo.net.wup.converter.WupServant;

import io.reactivex.Observable;

import retrofit2.RetrofitInternalService;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The Retrofit twin of ReportServiceImpl.ReportServerApi, written like the other _Internal
 * interfaces: servant, function and user-id provider must match it.
 */
@RetrofitInternalService
public interface ReportServerApi_Internal {

    @POST("/")
    @WupServant("commui")
    @WupFunction("reportEvent")
    @UseUserIdProvider(ReportServiceImpl.ReportUserIdProvider.class)
    Observable<Integer> reportEvent(@Body ReportEventReq req);
}
