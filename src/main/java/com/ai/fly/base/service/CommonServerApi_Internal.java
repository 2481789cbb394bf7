package com.ai.fly.base.service;

import com.ai.fly.base.wup.ZCOMM.ReportEventReq;

import network.wup.retrofit.adapter.annotation.WupFunc;
import network.wup.retrofit.adapter.annotation.WupDecoder;
import network.wup.retrofit.adapter.annotation.WupServant;

import g.b.z;

import retrofit2.RetrofitInternalService;

/**
 * 通用服务
 */
@RetrofitInternalService
public interface CommonServerApi_Internal {

    /**
     * 单个参数触发上报
     *
     * @param req 通用参数请求
     */
    @WupServant("commui")
    @WupFunc("reportEvent")
    @WupDecoder(ReportServiceImpl.ReportEventDecoder.class)
    @retrofit2.http.POST("/")
    z<Integer> reportEvent(@retrofit2.http.Body ReportEventReq req);


}
