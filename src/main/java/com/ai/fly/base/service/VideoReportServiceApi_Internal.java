package com.ai.fly.base.service;

import com.ai.fly.base.wup.VF.ReportVideoDownloadReq;
import com.ai.fly.base.wup.VF.ReportVideoPlayReq;
import com.ai.fly.base.wup.VF.ShareVideoReq;
import com.dralavo.net.wup.converter.WupFunction;
import com.dralavo.net.wup.converter.WupServant;

import io.reactivex.z_2;

import retrofit2.RetrofitInternalService;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * VideoReport
 *
 */
@RetrofitInternalService
public interface VideoReportServiceApi_Internal {

    /**
     * Servant and function names must match VideoReportServiceApi in ReportServiceImpl.
     */
    @WupServant("mvui")
    @WupFunction("reportVideoDownload")
    @POST("/")
    z_2<Integer> reportVideoDownload(@Body ReportVideoDownloadReq reportVideoDownloadReq);

    @WupServant("mvui")
    @WupFunction("reportVideoPlay")
    @POST("/")
    z_2<Integer> reportVideoPlay(@Body ReportVideoPlayReq reportVideoPlayReq);

    @WupServant("mvui")
    @WupFunction("reportShareVideo")
    @POST("/")
    z_2<Integer> reportShareVideo(@Body ShareVideoReq shareVideoReq);

}
