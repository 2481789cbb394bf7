/*
 * Contract for the account layer, kept under code shrinking by @Keep. It offers login-state and
 * identity queries, membership and watermark expiry values, and reactive calls for login, logout,
 * user info and material records. The plain getters and setters work on current state, while the
 * Observable methods return results asynchronously. gotoLogin and tryAutoLogin start login flows
 * without returning anything.
 */
package com.ai.fly.login;

import android.app.Activity;

import androidx.annotation.Keep;

import com.ai.fly.base.wup.VF.LoginRsp;
import com.ai.fly.base.wup.VF.LogoutRsp;
import com.ai.fly.base.wup.VF.MaterRecordWrap;
import com.ai.fly.base.wup.VF.MaterialRecordListRsp;
import com.ai.fly.base.wup.VF.MultiLangBase;
import com.ai.fly.base.wup.VF.UserId;
import com.ai.fly.base.wup.VF.UserInfoRsp;
import com.ai.fly.base.wup.VF.UserProfile;
import com.android.billingclient.api.Purchase;

import io.reactivex.Observable;

import response.NotificationResponse;

import java.util.ArrayList;
import java.util.List;

@Keep
public interface LoginService {

    boolean isLogin();

    boolean isMember();

    boolean hideWaterMask();

    long getUid();

    String getToken();

    UserId getUserId();

    UserProfile getUserProfile();

    /**
     * Both expiry getters return a boxed Long, so the type allows null and callers should not
     * unbox it blindly.
     */
    Long getVipExpirationTime();

    Long getHideWaterMaskExpirationTime();

    void uploadVipExpirationTime(Long vipExpirationTime);

    void uploadHideWaterMaskExpirationTime(Long hideWaterMaskExpirationTime);

    void setUserRank(int userRank);

    void setSubsPurchase(List<Purchase> purchaseList);

    void setLangBase(MultiLangBase langBase);

    Observable<wuplogin.LoginResult> login(int thirdType, String openId, String thirdToken, String refreshToken);

    void gotoLogin(Activity activity, String from);

    void tryAutoLogin();

    void initUserInfoFromCache();

    Observable<NotificationResponse<UserInfoRsp>> getUserInfo(long refreshTime);

    Observable<LogoutRsp> logout();

    Observable<Boolean> setInitUserInfo(String nick, String thumbUrl, int sex, LoginRsp loginRsp);

    Observable<Boolean> postMaterialRecord(ArrayList<MaterRecordWrap> materRecordWrapList);

    /**
     * Paging here uses a cursor value rather than a page number.
     */
    Observable<MaterialRecordListRsp> getMaterialRecordList(long cursor);
}
