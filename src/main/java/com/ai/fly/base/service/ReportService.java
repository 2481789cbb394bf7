package com.ai.fly.base.service;

import androidx.annotation.Keep;

import io.reactivex.z_2;

import push.PushStatusType;

/**
 * Each method sends one request and emits the server's integer reply.
 */
@Keep
public interface ReportService {


    /**
     * 上报 Push 状态
     */
    z_2<Integer> reportPushStatus(long messageID, int iPlatform, PushStatusType status);

    /**
     * 上报 通用事件
     */
    z_2<Integer> reportEvent(String eventName, String value);

    /**
     * 上报视频下载
     */
    z_2<Integer> reportVideoDownload(long lMomId, String sMaterialId, String sMaterialType);

    /**
     * 上报视频播放时长
     */
    z_2<Integer> reportVideoPlay(int iDuration, long lMomId, String sMaterialId,
                                 String sMaterialType);

    /**
     * 上报视频分享
     */
    z_2<Integer> reportVideoShare(long lMomId, String sMaterialId, String sMaterialType, String sChannel);

}
