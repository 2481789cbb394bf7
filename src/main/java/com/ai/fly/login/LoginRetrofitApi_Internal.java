/*
 * Mirrors LoginRetrofitApi for the internal Retrofit service and spells out the transport on each
 * method. Each of the six calls is an HTTP POST to the path "/" with the request object as its
 * body, tagged with the "mvui" server and a @WupMethod name. Because the path never changes, only
 * the @WupMethod value tells the calls apart. Return types match the public interface one for one.
 */
package com.ai.fly.login;

import com.ai.fly.base.wup.VF.LoginReq;
import com.ai.fly.base.wup.VF.LoginRsp;
import com.ai.fly.base.wup.VF.LogoutReq;
import com.ai.fly.base.wup.VF.LogoutRsp;
import com.ai.fly.base.wup.VF.MaterialRecordListReq;
import com.ai.fly.base.wup.VF.MaterialRecordListRsp;
import com.ai.fly.base.wup.VF.PostMaterialRecordReq;
import com.ai.fly.base.wup.VF.PostMaterialRecordRsp;
import com.ai.fly.base.wup.VF.SetUserInfoReq;
import com.ai.fly.base.wup.VF.SetUserInfoRsp;
import com.ai.fly.base.wup.VF.UserInfoReq;
import com.ai.fly.base.wup.VF.UserInfoRsp;
import com.dralavo.net.wup.converter.WupMethod;
import com.dralavo.net.wup.converter.WupResult;
import com.dralavo.net.wup.converter.WupServer;

import io.reactivex.Observable;
import io.reactivex.Single;

import retrofit2.RetrofitInternalService;
import retrofit2.http.Body;
import retrofit2.http.POST;

@RetrofitInternalService
public interface LoginRetrofitApi_Internal {
    @WupMethod("login")
    @POST("/")
    @WupServer("mvui")
    Observable<WupResult<LoginRsp>> login(@Body LoginReq loginReq);

    @WupMethod("logout")
    @WupServer("mvui")
    @POST("/")
    Observable<LogoutRsp> logout(@Body LogoutReq logoutReq);

    /**
     * getUserInfo is the only call returning Single, so it yields exactly one response or an
     * error.
     */
    @WupMethod("getUserInfo")
    @WupServer("mvui")
    @POST("/")
    Single<UserInfoRsp> getUserInfo(@Body UserInfoReq userInfoReq);

    @WupMethod("setUserInfo")
    @WupServer("mvui")
    @POST("/")
    Observable<WupResult<SetUserInfoRsp>> setUserInfo(@Body SetUserInfoReq setUserInfoReq);

    @WupMethod("postMaterialRecord")
    @WupServer("mvui")
    @POST("/")
    Observable<WupResult<PostMaterialRecordRsp>> postMaterialRecord(@Body PostMaterialRecordReq req);

    @WupMethod("getMaterialRecordList")
    @WupServer("mvui")
    @POST("/")
    Observable<WupResult<MaterialRecordListRsp>> getMaterialRecordList(@Body MaterialRecordListReq req);
}
