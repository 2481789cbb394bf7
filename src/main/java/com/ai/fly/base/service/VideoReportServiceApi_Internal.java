/*
 * Declares the three video report calls as Retrofit POSTs to the root path, each sending its
 * request as the body. Annotations name the WUP servant and function for each method. Unlike the
 * push-status interface, none of the three names a user-id provider.
 */
package com.ai.fly.base.service;

import com.ai.fly.base.wup.VF.ReportVideoDownloadReq;
import com.ai.fly.base.wup.VF.ReportVideoPlayReq;
import com.ai.fly.base.wup.VF.ShareVideoReq;
import com.dralavo.net.wup.converter.WupFunction;
import com.dralavo.net.wup.converter.WupServant;

import io.reactivex.Observable;

import retrofit2.RetrofitInternalService;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * VideoReport
 *
 */
@RetrofitInternalService
public interface VideoReportServiceApi_Internal {

    @WupServant("mvui")
    @WupFunction("reportVideoDownload")
    @POST("/")
    Observable<Integer> reportVideoDownload(@Body ReportVideoDownloadReq reportVideoDownloadReq);

    @WupServant("mvui")
    @WupFunction("reportVideoPlay")
    @POST("/")
    Observable<Integer> reportVideoPlay(@Body ReportVideoPlayReq reportVideoPlayReq);

    @WupServant("mvui")
    @WupFunction("reportShareVideo")
    @POST("/")
    Observable<Integer> reportShareVideo(@Body ShareVideoReq shareVideoReq);

}
