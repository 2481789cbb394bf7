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

import retrofit2.RetrofitService;

/**
 * The user's messages on the "vfui" server: the list of one kind of message (comments, likes) and
 * the unread count.
 */
@RetrofitService
@WupServer("vfui")
public interface MessageRetrofitApi {

    @WupMethod("getNotificationList")
    Single<NotificationListRsp> getNotificationList(NotificationListReq req);

    @WupMethod("getNotificationAmount")
    Observable<WupResult<NotificationAmountRsp>> getNotificationAmount(NotificationAmountReq req);
}
