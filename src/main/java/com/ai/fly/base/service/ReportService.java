/*
 * Declares the reporting operations for push status, generic events, and video downloads, plays
 * and shares. Each operation returns an Observable of the integer result of the server call.
 */
package com.ai.fly.base.service;

import androidx.annotation.Keep;

import io.reactivex.Observable;

import push.PushStatusType;

@Keep
public interface ReportService {


    /**
     * 上报 Push 状态
     */
    Observable<Integer> reportPushStatus(long messageID, int iPlatform, PushStatusType status);

    /**
     * 上报 通用事件
     */
    Observable<Integer> reportEvent(String eventName, String value);

    /**
     * 上报视频下载
     */
    Observable<Integer> reportVideoDownload(long lMomId, String sMaterialId, String sMaterialType);

    /**
     * 上报视频播放时长
     */
    Observable<Integer> reportVideoPlay(int iDuration, long lMomId, String sMaterialId,
                                 String sMaterialType);

    /**
     * 上报视频分享
     */
    Observable<Integer> reportVideoShare(long lMomId, String sMaterialId, String sMaterialType, String sChannel);

}
