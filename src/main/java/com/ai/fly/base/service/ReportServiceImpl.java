/*
 * Implements ReportService by filling WUP request objects and sending them through Retrofit
 * interfaces created once in the constructor. Event and push-status reports use the WUP report
 * client, while video download, play and share reports use the regular WUP client. The event and
 * push-status interfaces name ReportUserIdProvider, which builds a user id from the login and
 * common services. Every method returns the Observable of its call unchanged.
 */
package com.ai.fly.base.service;

import com.ai.fly.base.repository.BaseUserIdProvider;
import com.ai.fly.base.repository.ServerApiType;
import com.ai.fly.base.repository.ServiceBackedRepository;
import com.ai.fly.base.wup.VF.PushStatusReq;
import com.ai.fly.base.wup.VF.ReportVideoDownloadReq;
import com.ai.fly.base.wup.VF.ReportVideoPlayReq;
import com.ai.fly.base.wup.VF.ShareVideoReq;
import com.ai.fly.base.wup.VF.UserId;
import com.ai.fly.base.wup.ZCOMM.ReportEventReq;
import com.ai.fly.login.LoginService;
import com.dralavo.net.wup.converter.UseUserIdProvider;
import com.dralavo.net.wup.converter.WupFunction;
import com.dralavo.net.wup.converter.WupServant;

import io.reactivex.Observable;

import push.PushStatusType;

import retrofit2.RetrofitService;

import tv.athena.annotation.ServiceRegister;
import tv.athena.core.axis.Axis;

@ServiceRegister(serviceInterface = ReportService.class)
public class ReportServiceImpl extends ServiceBackedRepository implements ReportService {

    public ReportServerApi reportServerApi;
    public VideoReportServiceApi videoReportApi;

    public ReportPushStatusApi reportPushStatusApi;

    public LoginService loginService;

    /**
     * getRetrofit resolves CommonService through Axis, so CommonService must be registered before
     * this service is constructed.
     */
    public ReportServiceImpl() {

        reportServerApi = getRetrofit(ServerApiType.WUP_REPORT).create(ReportServerApi.class);
        videoReportApi = getRetrofit(ServerApiType.WUP).create(VideoReportServiceApi.class);
        reportPushStatusApi = getRetrofit(ServerApiType.WUP_REPORT).create(ReportPushStatusApi.class);
        loginService = Axis.Companion.getService(LoginService.class);

    }

    @Override
    public Observable<Integer> reportPushStatus(long messageID, int iPlatform, PushStatusType status) {
        PushStatusReq req = new PushStatusReq();
        // If CommonService is not available, tId keeps the request's default value.
        CommonService commonService = Axis.Companion.getService(CommonService.class);
        if (commonService != null) {
            req.tId = commonService.getUserId();
        }
        // status must not be null, because value() is called on it.
        req.eType = status.value();
        req.iPlatform = iPlatform;
        req.lMessageId = messageID;

        // Sent through the push-status interface created on the WUP report client.
        return reportPushStatusApi.reportPushStatus(req);
    }

    @Override
    public Observable<Integer> reportEvent(String eventName, String value) {
        ReportEventReq req = new ReportEventReq();
        req.sType = eventName;
        req.sContent = value;
        // Sent over the WUP report client to the commui servant.
        return reportServerApi.reportEvent(req);
    }

    @Override
    public Observable<Integer> reportVideoDownload(long lMomId, String sMaterialId, String sMaterialType) {

        ReportVideoDownloadReq videoDownloadReq = new ReportVideoDownloadReq();
        videoDownloadReq.lMomId = lMomId;
        videoDownloadReq.sMaterialId = sMaterialId;
        videoDownloadReq.sMaterialType = sMaterialType;

        // Sent over the regular WUP client to the mvui servant.
        return videoReportApi.reportVideoDownload(videoDownloadReq);
    }

    @Override
    public Observable<Integer> reportVideoPlay(int iDuration, long lMomId, String sMaterialId, String sMaterialType) {

        ReportVideoPlayReq reportVideoPlayReq = new ReportVideoPlayReq();
        reportVideoPlayReq.lMomId = lMomId;
        reportVideoPlayReq.iDuration = iDuration;
        reportVideoPlayReq.sMaterialId = sMaterialId;
        reportVideoPlayReq.sMaterialType = sMaterialType;

        return videoReportApi.reportVideoPlay(reportVideoPlayReq);
    }

    @Override
    public Observable<Integer> reportVideoShare(long lMomId, String sMaterialId, String sMaterialType, String sChannel) {
        // LoginService must be available here. Its user id is placed in tId directly, because this
        // interface names no user-id provider.
        LoginService loginService = Axis.Companion.getService(LoginService.class);
        UserId userId = loginService.getUserId();

        ShareVideoReq req = new ShareVideoReq();
        req.lMomId = lMomId;
        req.sMaterialId = sMaterialId;
        req.sMaterialType = sMaterialType;
        req.sChannel = sChannel;
        req.tId = userId;

        return videoReportApi.reportShareVideo(req);
    }

    //ReportApi、 视频上报

    @UseUserIdProvider(ReportServiceImpl.ReportUserIdProvider.class)
    @WupServant("commui")
    @RetrofitService
    public interface ReportServerApi {
        /**
         * Event reports use the commui servant, with ReportUserIdProvider named on the interface.
         */
        @WupFunction("reportEvent")
        Observable<Integer> reportEvent(ReportEventReq req);
    }

    /**
     * Unlike the other two interfaces, this one names no user-id provider.
     */
    @WupServant("mvui")
    @RetrofitService
    public interface VideoReportServiceApi {
        @WupFunction("reportVideoDownload")
        Observable<Integer> reportVideoDownload(ReportVideoDownloadReq reportVideoDownloadReq);

        @WupFunction("reportVideoPlay")
        Observable<Integer> reportVideoPlay(ReportVideoPlayReq reportVideoPlayReq);

        @WupFunction("reportShareVideo")
        Observable<Integer> reportShareVideo(ShareVideoReq videoReq);
    }

    @UseUserIdProvider(ReportServiceImpl.ReportUserIdProvider.class)
    @WupServant("mvui")
    @RetrofitService
    public interface ReportPushStatusApi {
        /**
         * 上报 Push 状态
         */
        @WupFunction("reportPushStatus")
        Observable<Integer> reportPushStatus(PushStatusReq pushReq);
    }

    /**
     * Builds a ZCOMM user id whose iAppId is always 12. The uid, GUID, user agent and country are
     * filled only when both LoginService and CommonService resolve; otherwise those fields keep
     * their defaults. Country and GUID go through CommonService, so its debug overrides apply.
     */
    public static class ReportUserIdProvider extends BaseUserIdProvider<com.ai.fly.base.wup.ZCOMM.UserId> {
        @Override
        public com.ai.fly.base.wup.ZCOMM.UserId provideUserId() {
            Axis.Companion companion = Axis.Companion;
            LoginService loginService = companion.getService(LoginService.class);
            CommonService commonService = companion.getService(CommonService.class);
            com.ai.fly.base.wup.ZCOMM.UserId userId = new com.ai.fly.base.wup.ZCOMM.UserId();
            userId.iAppId = 12;

            if (null != loginService && null != commonService) {
                userId.lUid = loginService.getUid();
                userId.sGuid = commonService.getGuid();
                userId.sVersion = commonService.getUA();
                userId.sCountry = commonService.getCountry();
            }

            return userId;
        }
    }
}
