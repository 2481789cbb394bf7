/*
 * Each method names its WUP method and the vfui server and sends its request as the body of a POST
 * to the root path. The list call yields the decoded response alone, while the amount call keeps
 * the WupResult wrapper around it.
 */
package com.ai.fly.user.message;

import com.ai.fly.base.wup.VF.NotificationAmountReq;
import com.ai.fly.base.wup.VF.NotificationAmountRsp;
import com.ai.fly.base.wup.VF.NotificationListReq;
import com.ai.fly.base.wup.VF.NotificationListRsp;
import com.dralavo.net.wup.converter.WupMethod;
import com.dralavo.net.wup.converter.WupResult;
import com.dralavo.net.wup.converter.WupServer;

import io.reactivex.Observable;
import io.reactivex.Single;

import retrofit2.RetrofitInternalService;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * MessageRetrofitApi method for method, with POST "/" and a Body parameter so Retrofit can build
 * the request.
 */
@RetrofitInternalService
public interface MessageRetrofitApi_Internal {

    /**
     * The Single emits exactly one response or one error.
     */
    @WupMethod("getNotificationList")
    @WupServer("vfui")
    @POST("/")
    Single<NotificationListRsp> getNotificationList(@Body NotificationListReq req);

    @WupMethod("getNotificationAmount")
    @WupServer("vfui")
    @POST("/")
    Observable<WupResult<NotificationAmountRsp>> getNotificationAmount(@Body NotificationAmountReq req);
}
