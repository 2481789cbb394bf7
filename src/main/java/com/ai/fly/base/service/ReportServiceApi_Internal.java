package com.ai.fly.base.service;

import com.ai.fly.base.wup.VF.PushStatusReq;
import com.ai.fly.base.wup.VF.ReportVideoBrowseReq;
import com.ai.fly.base.wup.VF.ReportVideoDownloadReq;
import com.ai.fly.base.wup.VF.ReportVideoPlayReq;
import com.ai.fly.base.wup.VF.ShareVideoReq;

import com.dralavo.net.wup.converter.WupFunc;
import com.dralavo.net.wup.converter.WupServant;

import io.reactivex.Observable;

import retrofit2.RetrofitInternalService;
import retrofit2.http.POST;

/**
 * 事件上报
 */
@RetrofitInternalService
public interface ReportServiceApi_Internal {
    /**
     * 推送状态上报
     *
     * @param pushStatusReq 推送状态信息
     */
    @WupServant("mvui")
    @WupFunc("reportPushStatus")
    @POST("/")
    Observable<Integer> reportPushStatus(@retrofit2.http.Body PushStatusReq pushStatusReq);

    /**
     * 视频浏览上报
     *
     * @param videoBrowseReq 视频浏览信息
     */
    @WupServant("mvui")
    @WupFunc("reportVideoBrowse")
    @POST("/")
    Observable<Integer> reportVideoBrowse(@retrofit2.http.Body ReportVideoBrowseReq videoBrowseReq);

    /**
     * 视频播放期间状态上报
     *
     * @param videoPlayReq 视频播放信息
     */
    @WupServant("mvui")
    @WupFunc("reportVideoPlay")
    @POST("/")
    Observable<Integer> reportVideoPlay(@retrofit2.http.Body ReportVideoPlayReq videoPlayReq);

    /**
     * 视频分享上报
     *
     * @param shareVideoReq 视频分享信息
     */
    @WupServant("mvui")
    @WupFunc("reportShareVideo")
    @POST("/")
    Observable<Integer> reportShareVideo(@retrofit2.http.Body ShareVideoReq shareVideoReq);

    /**
     * 视频下载上报
     *
     * @param reportVideoDownloadReq 视频下载请求
     */
    @WupServant("mvui")
    @WupFunc("reportVideoDownload")
    @POST("/")
    Observable<Integer> reportVideoDownload(@retrofit2.http.Body ReportVideoDownloadReq reportVideoDownloadReq);

}
