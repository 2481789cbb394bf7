/*
 * Declares the remote calls for the "mvui" WUP server as a Retrofit service interface. The server
 * is named once at type level, and @WupMethod maps each method to a remote function name. The
 * login, user-info update and material-record calls emit WupResult wrappers, while logout emits
 * its bare response and getUserInfo returns a Single.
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

import retrofit2.RetrofitService;

@RetrofitService
@WupServer("mvui")
public interface LoginRetrofitApi {

    /**
     * The Observable carries a WupResult around LoginRsp, so callers read the response through
     * that wrapper rather than directly.
     */
    @WupMethod("login")
    Observable<WupResult<LoginRsp>> login(LoginReq req);

    @WupMethod("logout")
    Observable<LogoutRsp> logout(LogoutReq logoutReq);

    @WupMethod("getUserInfo")
    Single<UserInfoRsp> getUserInfo(UserInfoReq userInfoReq);


    @WupMethod("setUserInfo")
    Observable<WupResult<SetUserInfoRsp>> setUserInfo(SetUserInfoReq req);

    @WupMethod("postMaterialRecord")
    Observable<WupResult<PostMaterialRecordRsp>> postMaterialRecord(PostMaterialRecordReq req);

    @WupMethod("getMaterialRecordList")
    Observable<WupResult<MaterialRecordListRsp>> getMaterialRecordList(MaterialRecordListReq req);
}
