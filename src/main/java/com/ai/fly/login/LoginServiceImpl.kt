package com.ai.fly.login

import android.annotation.SuppressLint
import android.app.Activity
import android.text.TextUtils
import com.ai.fly.base.repository.JceCacheFactory as WupCacheFactory
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.repository.CacheType
import com.ai.fly.base.repository.ServiceBackedRepository
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.wup.VF.LoginReq
import com.ai.fly.base.wup.VF.LoginRsp
import com.ai.fly.base.wup.VF.LogoutReq
import com.ai.fly.base.wup.VF.LogoutRsp
import com.ai.fly.base.wup.VF.MaterRecordWrap
import com.ai.fly.base.wup.VF.MaterialRecordListReq
import com.ai.fly.base.wup.VF.MaterialRecordListRsp
import com.ai.fly.base.wup.VF.MultiLangBase
import com.ai.fly.base.wup.VF.PostMaterialRecordReq
import com.ai.fly.base.wup.VF.SetUserInfoReq
import com.ai.fly.base.wup.VF.UserBase
import com.ai.fly.base.wup.VF.UserId
import com.ai.fly.base.wup.VF.UserInfoReq
import com.ai.fly.base.wup.VF.UserInfoRsp
import com.ai.fly.base.wup.VF.UserProfile
import com.ai.fly.utils.AppConfig2
import com.android.billingclient.api.Purchase
import com.dralavo.arch.repository.FetchPolicy
import com.dralavo.commonutil.util.PrefUtils
import com.dralavo.overseaaccount.AccountManager
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import cache.CacheKey
import response.NotificationResponse
import org.greenrobot.eventbus.EventBus
import wuplogin.LoginResult
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis
import statistics.StatisticsManager
import event.LogoutEvent
import event.ProfileUpdateEvent

/**
 * Keeps the signed-in user's uid, token and profile in memory, mirrors the last good LoginResponse
 * into a WUP cache entry, and stamps every outgoing request with the shared UserId built by
 * getUserId. Membership and watermark checks combine stored expiration times, the profile rank and
 * billing purchases.
 */
@ServiceRegister(serviceInterface = LoginService::class)
class LoginServiceImpl : ServiceBackedRepository(), LoginService {
    /**
     * Together with a non-null userProfile, a positive uid is what isLogin treats as signed in;
     * zero means signed out.
     */
    private var uid: Long = 0
    private var token = ""
    private var userProfile: UserProfile? = null

    /**
     * A single instance reused by every request; getUserId mutates it in place, so callers share
     * later changes.
     */
    private val userId = UserId()
    private val loginApi = getRetrofit(ServerApiType.WUP).create(LoginRetrofitApi::class.java)
    private val cacheFactory = getCacheFactory(CacheType.WUP) as WupCacheFactory

    /**
     * Fixed key for the last LoginRsp: saveLoginRsp writes it, initUserInfoFromCache and
     * setUserRank read it, and clearLoginState overwrites it with an empty LoginRsp.
     */
    private val loginRspCacheKey: String
        get() = "user_repository_login_rsp"

    /**
     * Replaced as a whole by setSubsPurchase and only read by isMember.
     */
    private val subsPurchases = ArrayList<Purchase>()
    /**
     * Both times are in seconds, since they are compared with currentTimeMillis / 1000, and they
     * are persisted in prefs so init can reload them.
     */
    private var vipExpirationTime: Long = 0L
    private var hideWaterMaskExpirationTime: Long = 0L

    init {
        // Falls back to AppConfig2's country when CommonService is unavailable or returns null.
        val country = Axis.getService(CommonService::class.java)?.getCountry() ?: AppConfig2.getCountry()
        userId.sCountry = country
        userId.sVersion = AppConfig2.getVersion()
        userId.sGuid = deviceGuid
        vipExpirationTime = PrefUtils.getLong(R.string.pre_key_vip_expiration_time, 0L)
        hideWaterMaskExpirationTime = PrefUtils.getLong(R.string.pre_key_hide_water_mask_expiration_time, 0L)
    }

    /**
     * Accepts only a response whose profile carries a uid above zero; a null response, or the
     * empty LoginRsp written by clearLoginState, leaves state and cache untouched.
     */
    private fun saveLoginRsp(rsp: LoginRsp?) {
        val loginUid = rsp?.tProfile?.tBase?.lUid
        if (rsp != null && loginUid != null && loginUid > 0) {
            uid = loginUid
            // A null token is stored as an empty string, so getToken never returns null.
            token = rsp.sToken ?: ""
            userProfile = rsp.tProfile
            val cacheKey: CacheKey<LoginRsp> = cacheFactory.createCacheKey(LoginRsp::class.java, loginRspCacheKey)
            cacheKey.put(rsp)
        }
    }

    override fun getHideWaterMaskExpirationTime(): Long {
        return hideWaterMaskExpirationTime
    }

    override fun getToken() = token

    override fun getUid() = uid

    /**
     * Refreshes the guid if the device guid changed and stamps the current token, uid and language
     * before each request.
     */
    override fun getUserId(): UserId {
        if (!TextUtils.equals(userId.sGuid, deviceGuid)) {
            userId.sGuid = deviceGuid
        }
        userId.sToken = getToken()
        userId.lUid = getUid()
        userId.sLang = PrefUtils.getString(R.string.pre_key_language_code, "")
        return userId
    }

    override fun getUserInfo(lUid: Long): Observable<NotificationResponse<UserInfoRsp>> {
        val req = UserInfoReq().also {
            it.lUid = lUid
        }
        // Caches per user, e.g. uid 42 gives the key "getUserInfo_42"; fetch is called with the
        // CACHE_NET policy.
        val msgKey = String.format("getUserInfo_%d", lUid)
        val cacheKey = cacheFactory.createCacheKey(UserInfoRsp::class.java, msgKey)
        return fetch(FetchPolicy.CACHE_NET, cacheKey, loginApi.getUserInfo(req))
    }

    override fun getUserProfile() = userProfile

    override fun getVipExpirationTime(): Long {
        return vipExpirationTime
    }

    override fun gotoLogin(activity: Activity?, from: String?) {
        LoginActivity.start(activity, from)
    }

    override fun hideWaterMask(): Boolean {
        // Strictly later than now, e.g. an expiration of 1000 against a current 999 seconds hides
        // the mask, while an equal value does not.
        return isMember() || hideWaterMaskExpirationTime > System.currentTimeMillis() / 1000
    }

    /**
     * Restores the session after a restart; it must run before tryAutoLogin, which only acts when
     * uid is already positive.
     */
    override fun initUserInfoFromCache() {
        val cacheKey: CacheKey<LoginRsp> = cacheFactory.createCacheKey(LoginRsp::class.java, loginRspCacheKey)
        saveLoginRsp(cacheKey.get() as LoginRsp?)
    }

    override fun isLogin(): Boolean {
        return userProfile != null && uid > 0
    }

    override fun isMember(): Boolean {
        // Checks in order: unexpired VIP time (inclusive, unlike hideWaterMask), a positive rank
        // on a logged-in profile, then any purchase in the PURCHASED state.
        if (System.currentTimeMillis() / 1000 <= vipExpirationTime) return true
        val profile = getUserProfile()
        if (isLogin() && profile != null && profile.iRank > 0) {
            return true
        }
        if (subsPurchases.isEmpty()) {
            return false
        } else {
            for (purchase in subsPurchases) {
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    return true
                }
            }
            return false
        }
    }

    override fun login(iLoginMethod: Int, sOpenId: String?, sIdToken: String?, sBusinessToken: String?): Observable<LoginResult> {
        val req = LoginReq()
        // The request carries the current UserId, so a previous token and uid are sent along.
        req.tId = getUserId()
        req.iLoginMethod = iLoginMethod
        req.sBusinessToken = sBusinessToken
        req.sIdToken = sIdToken
        req.sOpenId = sOpenId
        val result = loginApi.login(req)
        return result.map { rzp ->
            val rsp = rzp.data
            val resultCode = rzp.code
            val loginUid = rsp?.tProfile?.tBase?.lUid
            var toUploadProfile = false
            var loginSuccess = false
            // A result code of -1 overrides the server message; otherwise the response's own
            // message is used.
            var msg = if (resultCode == -1) "Check token failed" else if (rsp != null) rsp.sMsg else ""
            // Any missing response, non-positive uid or negative code counts as failure and
            // changes no state.
            if (rsp == null || loginUid == null || loginUid <= 0 || resultCode < 0) {
            } else {
                msg = rsp.sMsg
                // Stored so tryAutoLogin can replay the same method and open id later.
                PrefUtils.putString(R.string.pre_key_login_open_id, sOpenId)
                PrefUtils.putInt(R.string.pre_key_login_method, iLoginMethod)
                // uid and token are set even when a profile upload is still required, but
                // userProfile is not, so isLogin stays as it was until setInitUserInfo saves the
                // profile.
                uid = loginUid
                token = rsp.sToken ?: ""
                val base = rsp.tProfile?.tBase
                // New users, or users without icon and nickname, still have to upload a profile
                if (rsp.iNew > 0 || TextUtils.isEmpty(base?.sIcon) && TextUtils.isEmpty(base?.sNickname)) {
                    toUploadProfile = true
                } else {
                    saveLoginRsp(rsp)
                    loginSuccess = true
                    EventBus.getDefault().post(ProfileUpdateEvent(rsp.tProfile))
                    // Runs after saveLoginRsp, so isLogin here already reflects the newly saved
                    // profile.
                    StatisticsManager.getInstance().reportEvent("TotalLogin", if (isLogin()) "HAD_LOGIN" else "NO_LOGIN")
                }
            }
            // The raw response is returned so the caller can hand it to setInitUserInfo when
            // toUploadProfile is true.
            LoginResult(loginSuccess, resultCode, msg, toUploadProfile, rsp)
        }

    }

    override fun logout(): Observable<LogoutRsp> {
        // The request is built before clearing, so it still carries the old token and uid; local
        // state is cleared before the returned call is subscribed, whatever its outcome.
        val req = LogoutReq()
        req.tId = getUserId()
        clearLoginState()
        return loginApi.logout(req)
    }

    override fun postMaterialRecord(vRec: java.util.ArrayList<MaterRecordWrap>?): Observable<Boolean> {
        val req = PostMaterialRecordReq().also {
            it.tId = getUserId()
            it.vRec = vRec
        }
        val materialRecordList = loginApi.postMaterialRecord(req)
        // Any response maps to true; only a stream error signals failure.
        return materialRecordList.map { true }
    }

    override fun getMaterialRecordList(lNextId: Long): Observable<MaterialRecordListRsp> {
        val req = MaterialRecordListReq().also {
            it.tId = getUserId()
            it.lNextId = lNextId
        }
        val materialRecordList = loginApi.getMaterialRecordList(req)
        return materialRecordList.map( { it.data } )
    }

    private fun clearLoginState() {
        // Defaults to method 2 when none was stored; other methods skip the account manager
        // sign-out but still clear local state.
        val loginMethod = PrefUtils.getInt(R.string.pre_key_login_method, 2)
        // Login methods 1 and 2 both sign out of the account manager
        when (loginMethod) {
            1 -> {
                AccountManager.getInstance().logout()
            }

            2 -> {
                AccountManager.getInstance().logout()
            }
        }
        uid = 0
        token = ""
        userProfile = null
        // An empty LoginRsp has no positive uid, so a later initUserInfoFromCache restores
        // nothing.
        cacheFactory.createCacheKey(LoginRsp::class.java, loginRspCacheKey).put(LoginRsp())
        PrefUtils.putString(R.string.pre_key_login_open_id, "")
        EventBus.getDefault().post(LogoutEvent())
    }

    /**
     * Replays login on an IO thread without an id token; only a result code of -2 clears state,
     * and errors are swallowed, keeping the local session.
     */
    @SuppressLint("CheckResult")
    private fun autoLogin(loginMethod: Int, openId: String?) {
        val ob = login(loginMethod, openId, null, null)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
        ob.subscribe(
            {
                    result ->
                // A result code of -2 drops the local login state
                if (result?.resultCode == -2) {
                    clearLoginState()
                }
            },
            {
                    throwable ->

            }
        )
    }

    /**
     * Finishes the toUploadProfile path: the server's returned UserBase is written into the given
     * response, and saving it sets userProfile, which makes isLogin true.
     */
    override fun setInitUserInfo(sNickname: String?, sIcon: String?, eMod: Int, rsp: LoginRsp?): Observable<Boolean> {
        val req = SetUserInfoReq().also {
            it.tId = getUserId()
            it.tBase = UserBase().also {b ->
                b.sIcon = sIcon
                b.sNickname = sNickname
            }
            it.eMod = eMod
        }
        val ob = loginApi.setUserInfo(req)
        return ob.map { rzp ->
            val struct = rzp.data
            if (struct?.tBase != null) {
                rsp?.tProfile?.tBase = struct.tBase
                // With a null rsp, saveLoginRsp does nothing, yet the result is still true.
                saveLoginRsp(rsp)
                EventBus.getDefault().post(ProfileUpdateEvent(rsp?.tProfile))
                StatisticsManager.getInstance().onEvent("LoginRegisterSuccess")
                true
            } else {
                StatisticsManager.getInstance().reportEvent("LoginRegisterFailed", "code:" + rzp.code)
                false
            }
        }
    }

    override fun setLangBase(base: MultiLangBase?) {
        if (base != null) {
            // Read back by getUserId for every later request.
            PrefUtils.putString(R.string.pre_key_language_code, base.sLangCode)
        }
    }

    override fun setSubsPurchase(list: List<Purchase>?) {
        // A null or empty list leaves no purchases, so isMember falls back to time and rank.
        subsPurchases.clear()
        if (!list.isNullOrEmpty()) {
            subsPurchases.addAll(list)
        }
    }

    override fun setUserRank(iRank: Int) {
        // Updates the in-memory profile first; the cache is rewritten only when a LoginRsp is
        // cached.
        userProfile?.iRank = iRank

        val cacheKey = cacheFactory.createCacheKey(LoginRsp::class.java, loginRspCacheKey)
        val cacheRsp = cacheKey.get() as LoginRsp? ?: return
        // Replaces the cached profile with the in-memory one; if that is null, saveLoginRsp
        // ignores the result.
        cacheRsp.tProfile = userProfile
        saveLoginRsp(cacheRsp)
    }

    override fun tryAutoLogin() {
        val ob = Observable.just(0).subscribeOn(Schedulers.io())

        ob.doOnNext {
            // Checked on an IO thread, so it needs initUserInfoFromCache to have set uid
            // beforehand.
            if (uid > 0) {
                val openId = PrefUtils.getString(R.string.pre_key_login_open_id)
                val loginMethod = PrefUtils.getInt(R.string.pre_key_login_method, 2)
                autoLogin(loginMethod, openId)
            }
        }.subscribe(
            {i->


            },
            { t ->

            }
        )
    }

    override fun uploadHideWaterMaskExpirationTime(l: Long?) {
        // A null argument throws here because of the non-null assertion.
        setHideWaterMaskExpirationTime(l!!)
    }

    fun setHideWaterMaskExpirationTime(l: Long) {
        hideWaterMaskExpirationTime = l
        // Persisted so init restores it on the next start.
        PrefUtils.putLong(R.string.pre_key_hide_water_mask_expiration_time, hideWaterMaskExpirationTime)
    }

    fun setVipExpirationTime(v: Long) {
        vipExpirationTime = v
        // Persisted so init restores it on the next start.
        PrefUtils.putLong(R.string.pre_key_vip_expiration_time, vipExpirationTime)
    }

    override fun uploadVipExpirationTime(l: Long?) {
        setVipExpirationTime(l!!)
    }

    private val deviceGuid: String
        /**
         * Prefers the CommonService guid and falls back to the device id when the service is
         * missing or returns null.
         */
        private get() {
            val guid = Axis.getService(CommonService::class.java)?.getGuid()
            return guid ?: AppConfig2.getDeviceId()
        }
}
