/*
 * Runs the main screen's startup and shared wiring: it picks the starting tab, checks deferred
 * deep links once per install, sets up video encoding from remote config, preloads subscription
 * goods and reports location for push. handleLaunchIntent is the entry point. On a fresh start it
 * starts the deep link checks, and it then runs editor setup and the launch request in a
 * background task. Deep link results go to NewUserArrangement, which has this instance as its
 * action listener. In onAction, launchTime and an A/B value choose between a landing page, a
 * floating ad event, or inserting top materials. The constructor registers with EventBus and
 * NewUserArrangement, and onCleared must undo both.
 */
package com.ai.fly.biz.main.viewmodel

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.ai.fly.R
import com.ai.fly.base.bean.ABTestData
import com.ai.fly.base.bean.LocationRsp
import com.ai.fly.base.bean.RestResponse
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.wup.VF.LaunchRsp
import com.ai.fly.base.wup.VF.UserProfile
import com.ai.fly.biz.main.LocationService
import com.ai.fly.biz.main.MainServiceInternal
import com.ai.fly.biz.main.UserProfileCache
import com.ai.fly.biz.material.edit.localvideoedit.report.VideoEditorInit
import com.ai.fly.login.LoginService
import com.ai.fly.pay.PayService
import com.ai.fly.utils.deeplink.NewUserArrangement
import com.ai.fly.utils.AppConfig2
import com.ai.material.IVideoEditor3Service
import com.ai.material.videoeditor3.VideoEditorHelper
import com.ai.wallpaper.EBSetWallpaperAgain
import com.facebook.applinks.AppLinkData
import com.google.gson.Gson
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.commonutil.thread.ThreadUtils
import com.dralavo.commonutil.util.PrefUtils
import com.dralavo.config.ConfigManager
import com.dralavo.config.callback.ConfigChangeCallback
import com.dralavo.log.Logger
import com.dralavo.venus.VenusResourceService
import com.melvirex.vfly.PushService
import com.ycloud.api.config.MediaRecorderConfig
import com.yy.mobile.util.TelephonyUtils
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tv.athena.core.axis.Axis
import tv.athena.util.taskexecutor.CoroutinesTask
import tv.athena.util.taskexecutor.create
import app.deeplink.HiidoDeepLinkClient
import app.deeplink.HiidoDeepLinkResult.ResultData2
import app.log2.LogFacade
import statistics.StatisticsManager
import y.DefaultRecorderSettings
import y.SoftEncodeSettings
import event.LogoutEvent
import event.ProfileUpdateEvent
import event.TabSelectEvent
import g7.AppPreferences
import event.InsertTop4Event
import event.ShowAdsEvent

class MainViewModel(application: Application) : BaseAndroidViewModel(application),
    NewUserArrangement.ActionListener {
    private val TAG = "MainViewModel"
    /**
     * Holds the tab chosen by setCurrentTab so the screen can observe it; currentTab keeps the
     * same value for synchronous reads.
     */
    private val tabLiveData = MutableLiveData<String?>()
    /**
     * Holds the inverse of the stored "hasFindStatusTips" flag, so true means the tips should be
     * shown.
     */
    private val findStatusTipsLiveData = MutableLiveData<Boolean>()
    private val wallpaperAgainLiveData = MutableLiveData<EBSetWallpaperAgain?>()

    /**
     * Non-null only while a Google deferred deep link request is pending; it stops a second
     * request and lets onCleared cancel the pending one.
     */
    private var deepLinkTask: HiidoDeepLinkClient? = null
    private var currentTab: String = ""


    /**
     * Both registrations stay active for the life of this instance and are undone in onCleared, so
     * events and new-user actions never reach a cleared view model.
     */
    init {
        EventBus.getDefault().register(this)
        NewUserArrangement.setActionListener(this)
    }

    /**
     * Reads the preference off the caller's thread. The stored value defaults to true, so with
     * nothing stored the tips are hidden; with no result at all they are shown.
     */
    fun loadStatusTips() {
        val call = Observable.fromCallable {
            AppPreferences.getInstance(getApplication<Application>()).getBoolean("hasFindStatusTips", true)
        }
        newCall(call) {
            if (it != null) {
                findStatusTipsLiveData.value = !(it.data as Boolean)
            } else {
                findStatusTipsLiveData.value = true
            }
        }
    }

    /**
     * Turns software decoding off first so that only remote settings can turn it back on through
     * applyEncodeSettings. If the remote config is not loaded yet, a one-shot listener applies it
     * once the key changes, and the encoder keeps its current settings until then.
     */
    fun initEditorSettings() {
        LogFacade.info(TAG, "android.os.Build.MODEL:" + android.os.Build.MODEL)

        VideoEditorHelper.setSoftwareDecoder(false)
        var currSettings: SoftEncodeSettings? = ConfigManager
            .getObject("soft_encode_settings", SoftEncodeSettings::class.java)
        if (currSettings == null) {
            ConfigManager.addConfigChangeCallback(
                "soft_encode_settings",
                SoftEncodeSettingsListener(currSettings)
            )
        } else {
            LogFacade.info(
                TAG, "Set media_recorder_settings :${currSettings?.recorderSettings?.recorderConfig}"
            )
            applyEncodeSettings(currSettings)
        }
        // 初始化素材编辑器
        VideoEditorInit.init()
        val videoEditorService = Axis.getService(IVideoEditor3Service::class.java)
        videoEditorService?.init()
    }

    /**
     * Applies the remote encode settings when they list this device model,
     * otherwise the built-in defaults for the model.
     */
    private fun applyEncodeSettings(currSettings: SoftEncodeSettings?) {
        if (currSettings == null) {
            MediaRecorderConfig.getInstance().setRecorderSettings(DefaultRecorderSettings.forModel(Build.MODEL))
        } else {
            // For example, modelList ["A","B"] on a device whose model is "B" applies the remote
            // recorder settings; on model "C" the call does nothing.
            val modeList = currSettings.modelList
            if (modeList != null && modeList.size > 0) {
                if (currSettings.modelList?.contains(Build.MODEL) == true && null != currSettings.recorderSettings) {
                    val mediaRecorderSettings =
                        Gson().toJson(currSettings.recorderSettings)
                    LogFacade.info(TAG, "remote setting:$mediaRecorderSettings")
                    // The settings object is passed to the recorder as a JSON string, so it is
                    // serialized first; an empty result leaves both encoder and decoder settings
                    // unchanged.
                    if (!TextUtils.isEmpty(mediaRecorderSettings)) {
                        MediaRecorderConfig.getInstance().setRecorderSettings(mediaRecorderSettings)
                        //解码配置
                        val decodeSettings = currSettings.recorderSettings
                        // Only the exact string "1" enables software decoding; null or any other
                        // value sets it off.
                        VideoEditorHelper.setSoftwareDecoder("1" == decodeSettings?.softDecode)
                    }
                }
            }
        }
    }

    /**
     * A null savedInstanceState marks a fresh start. Only then are deep links checked and the tab
     * taken from the intent. On a restore, the saved tab is used, if present. The async init,
     * subscription preload and location fetch run in both cases.
     */
    fun handleLaunchIntent(intent: Intent, savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            //启动任务
            checkGoogleDeepLink()
            checkFacebookDeepLink()
            if (intent.hasExtra("ext_target_tab")) {
                var tab = intent.getStringExtra("ext_target_tab")
                // An extra that is present but empty falls back to the default tab, so
                // setCurrentTab never receives null here.
                if (TextUtils.isEmpty(tab)) {
                    tab = getDefaultTab()
                }
                setCurrentTab(tab!!)
            } else {
                setCurrentTab(getDefaultTab())
            }
        } else {
            val tab = savedInstanceState.getString("cur_tab_tag_key")
            if (tab != null) {
                setCurrentTab(tab)
            }
        }
        runAsyncInit()
        preLoadSubscription()
        fetchLocation()
    }

    /**
     * Preloads subscription goods only for logged-in services reporting a non-member. onCleared
     * releases them.
     */
    private fun preLoadSubscription() {
        val loginService = Axis.getService(LoginService::class.java)
        if (loginService != null && !loginService.isMember) {
            Axis.getService(PayService::class.java)?.preLoadSubGoodsInfo()
        }
    }

    /**
     * The status records failure, success through a delayed floating window (isPreloadView), or
     * direct success.
     */
    private fun reportNewUserSource(
        mediaSource: String,
        isJumpSuccess: Boolean,
        isPreloadView: Boolean
    ) {
        val map = HashMap<String, String>()
        map["media_source"] = mediaSource
        if (isJumpSuccess) {
            map["status"] = if (isPreloadView) "成功有延时" else "成功无延时"
        } else {
            map["status"] = "失败"
        }
        StatisticsManager.getInstance().onEventWithParams("NewUserDeepLink", "", map)
    }

    /**
     * Does nothing when the login service or its cached profile is missing. The cache refresh runs
     * on a worker thread.
     */
    fun fetchUserProfile() {
        val loginService = Axis.getService(LoginService::class.java) ?: return
        val userProfile = loginService.userProfile ?: return
        ThreadUtils.execute { syncUserProfile(userProfile) }
    }


    /**
     * Only "tab_home" and "tab_me" map to a TabSelectEvent; any other tab posts nothing.
     */
    fun postTabEvent() {
        if (!TextUtils.isEmpty(currentTab)) {
            if (TextUtils.equals(currentTab, "tab_home")) {
                EventBus.getDefault().post(TabSelectEvent(TabSelectEvent.TAB_HOME, true))
            } else if (TextUtils.equals(currentTab, "tab_me")) {
                EventBus.getDefault().post(TabSelectEvent(TabSelectEvent.TAB_ME, true))
            }
        }
    }

    fun setCurrentTab(tab: String) {
        currentTab = tab
        tabLiveData.value = tab
    }

    /**
     * Falls back to the default tab while setCurrentTab has not been called or was given an empty
     * string.
     */
    fun getCurrentTab(): String {
        return if (!TextUtils.isEmpty(currentTab)) {
            currentTab
        } else getDefaultTab()
    }

    fun getDefaultTab(): String {
        return "tab_home"
    }

    /**
     * Called when an action is confirmed.
     *
     * @param action the confirmed [NewUserArrangement.Action]
     */
    override fun onAction(action: NewUserArrangement.Action) {
        // New-user handling is enabled when the A/B value userUndertakeTest is 0 or absent. A
        // value of 1, for example, disables it, and the action is then only logged as a media
        // source.
        val mediaSource: String = NewUserArrangement.mediaSource
        val abTestService: ABTestService? =
            Axis.getService(ABTestService::class.java)
        val testData: ABTestData? = abTestService?.curAbInfo
        val isEnableNewUserOp = (testData?.userUndertakeTest ?: 0) == 0
        Logger.info(
            "NewUserArrangement",
            "onActionConfirm() isEnableNewUserOp=$isEnableNewUserOp"
        )
        StatisticsManager.getInstance()
            .onEvent("NewUserABTest", (testData?.userUndertakeTest ?: 0).toString())
        var collectLog = true
        // The 2-second window is measured from launchTime. With launchTime 1000 and now 3500, the
        // difference is 2500 ms, so the Google and Facebook cases post a ShowAdsEvent instead of
        // jumping. A launchTime of 0 always counts as inside the window.
        when (action) {
            NewUserArrangement.Action.HOLI_SHARE_DEEP_LINK -> {
                // The preference defaults to true, so the first holi share action is treated as a
                // new user. The flag is cleared only when new-user handling is enabled, and later
                // actions take the returning-user branch.
                if (PrefUtils.getBoolean(R.string.pre_key_is_holi_share_new_user, true)) {
                    //新用户
                    if (isEnableNewUserOp) {
                        PrefUtils.putBoolean(R.string.pre_key_is_holi_share_new_user, false)
                        // 冷启动到流程结论未超过2s才打开落地页
                        if (launchTime <= 0L || System.currentTimeMillis() - launchTime <= 2 * 1000) {
                            Logger.info("NewUserArrangement", "isNewUser doHoliShareDeepLinkJump")
                            NewUserArrangement.openHoliShareUrl()
                        }
                    }
                } else {
                    Logger.info("NewUserArrangement", "isNotNewUser doHoliShareDeepLinkJump")
                    NewUserArrangement.openHoliShareUrl()
                    // Only this returning-user path skips the NewUserMediaSource event; every
                    // other path keeps collectLog true.
                    collectLog = false
                }
            }
            NewUserArrangement.Action.GOOGLE_DEEP_LINK_JUMP -> {
                if (isEnableNewUserOp) {
                    if (launchTime > 0L && System.currentTimeMillis() - launchTime > 2 * 1000) {
                        //app冷启动到流程结论超过2s则直接展示浮标
                        val biId: String = NewUserArrangement.getBiId()!!
                        Logger.info(
                            "NewUserArrangement",
                            "ShowAdsMaterialByFloatWindow($biId)"
                        )
                        EventBus.getDefault().post(ShowAdsEvent(biId, mediaSource))
                        reportNewUserSource(mediaSource, true, true)
                    } else {
                        Logger.info("NewUserArrangement", "doGoogleDeepLinkJump()")
                        NewUserArrangement.handleGoogleDeepLink()
                        reportNewUserSource(mediaSource, true, false)
                        StatisticsManager.getInstance()
                            .onEvent("NewUserDeepLinkJumpSuccess", mediaSource)
                    }
                    collectLog = true
                } else {
                    collectLog = true
                }
            }
            NewUserArrangement.Action.FACEBOOK_DEEP_LINK_JUMP -> {
                if (isEnableNewUserOp) {
                    if (launchTime > 0L && System.currentTimeMillis() - launchTime > 2 * 1000) {
                        val biId: String = NewUserArrangement.getBiId()!!
                        Logger.info(
                            "NewUserArrangement",
                            "ShowAdsMaterialByFloatWindow($biId)"
                        )
                        EventBus.getDefault().post(ShowAdsEvent(biId, mediaSource))
                        reportNewUserSource(mediaSource, true, true)
                    } else {
                        Logger.info("NewUserArrangement", "doFacebookDeepLinkJump()")
                        NewUserArrangement.reportDeferredDeepLink()
                        reportNewUserSource(mediaSource, true, false)
                        StatisticsManager.getInstance()
                            .onEvent("NewUserDeepLinkJumpSuccess", mediaSource)
                    }
                    collectLog = true
                } else {
                    collectLog = true
                }
            }
            // All four no-jump actions insert top materials. Only the Google and Facebook ones
            // also report a failed new-user jump.
            NewUserArrangement.Action.GOOGLE_NO_DEEP_LINK_JUMP, NewUserArrangement.Action.FACEBOOK_NO_DEEP_LINK_JUMP, NewUserArrangement.Action.TIKTOK_NO_DEEP_LINK, NewUserArrangement.Action.OTHER -> {
                if (isEnableNewUserOp) {
                    Logger.info(
                        "NewUserArrangement",
                        "EventBus post InsertTop4MaterialToListEvent($mediaSource)"
                    )
                    EventBus.getDefault().post(InsertTop4Event(mediaSource))
                    if (action === NewUserArrangement.Action.GOOGLE_NO_DEEP_LINK_JUMP
                        || action === NewUserArrangement.Action.FACEBOOK_NO_DEEP_LINK_JUMP
                    ) {
                        reportNewUserSource(mediaSource, false, false)
                    }
                    StatisticsManager.getInstance().onEvent("NewUserInsertTopMaterial", mediaSource)
                    collectLog = true
                } else {
                    collectLog = true
                }
            }
            else -> {
                collectLog = true
            }
        }
        if (collectLog) {
            StatisticsManager.getInstance().onEvent("NewUserMediaSource", mediaSource)
        }
    }

    /**
     * Editor settings and the launch request run in order inside one coroutine task on the default
     * context, off the caller's thread.
     */
    private fun runAsyncInit() {
        create {
            initEditorSettings()
            launch()
        }.setTaskContext(CoroutinesTask.defaultContext).start()
    }

    /**
     * Skips the check when the has-checked flag is set, unless the pref_do_not_check_new_user
     * preference is true, which forces a check on every fresh start. The flag is written before
     * the fetch, so a failed fetch is not retried on later launches.
     */
    private fun checkFacebookDeepLink() {
        if (!PrefUtils.getBoolean(R.string.pref_do_not_check_new_user, false)
            && PrefUtils.getFlag(R.string.pre_key_has_check_facebook_deeplink)
        ) {
            return
        }
        PrefUtils.putBoolean(R.string.pre_key_has_check_facebook_deeplink, true)

        AppLinkData.fetchDeferredAppLinkData(
            getApplication<Application>(),
            AppLinkData.CompletionHandler { appLinkData: AppLinkData? ->
                val isTest: Boolean =
                    PrefUtils.getBoolean(R.string.pref_facebook_deep_link_is_test, false)
                // When the test preference is set, a fixed URI replaces whatever the SDK returned.
                val uri = if (isTest) Uri.parse(
                    "vfly://fly.ai.com?r=web/unsupport&action=material/edit&bi_id=SDK_0227TY2_VIDEO"
                )
                else appLinkData?.targetUri
                if (uri != null) {
                    // Only URIs with the app's own scheme and host are passed on. A foreign URI
                    // produces no call at all, while a missing URI reports null.
                    if (TextUtils.equals(uri.scheme, "vfly") && TextUtils.equals(
                            uri.host,
                            "fly.ai.com"
                        )
                    ) {
                        // The weak-network preference delays delivery by 7000 ms to simulate a
                        // slow answer.
                        if (PrefUtils.getBoolean(R.string.pre_simulate_weak_network, false)) {
                            ThreadUtils.getHandler().postDelayed({
                                NewUserArrangement.setFacebookDeferredDeepLink(uri.toString())
                            }, 7000L)
                        } else {
                            NewUserArrangement.setFacebookDeferredDeepLink(uri.toString())
                        }
                    }
                } else {
                    NewUserArrangement.setFacebookDeferredDeepLink(null)
                }
            })
    }

    /**
     * Detaches the listener and EventBus first so no callbacks reach this instance. It then
     * cancels any pending Google request and releases shared services.
     */
    override fun onCleared() {
        NewUserArrangement.setActionListener(null)
        EventBus.getDefault().unregister(this)
        deepLinkTask?.cancelRequest()
        Axis.getService(VenusResourceService::class.java)?.onDestroy()
        Axis.getService(PayService::class.java)?.releasePreLoadedGoods()
        super.onCleared()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccess(event: ProfileUpdateEvent) {
        // The uid falls back to -1 without a login service; only a positive uid is bound as the
        // push account.
        Axis.getService(PushService::class.java)?.reportTokenToVFly()
        val uid: Long =
            Axis.getService(LoginService::class.java)?.uid ?: -1
        //响应登录状态变更
        if (uid > 0L) {
            Axis.getService(PushService::class.java)
                ?.bindAccount("$uid")
        }
        fetchUserProfile()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogout(event: LogoutEvent) {
        // A missing or non-positive uid unbinds with an empty account string.
        val uid: Long =
            Axis.getService(LoginService::class.java)?.uid ?: -1
        Axis.getService(PushService::class.java)
            ?.unBindAccount(if (uid > 0L) "$uid" else "")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSetWallpaperAgain(event: EBSetWallpaperAgain) {
        wallpaperAgainLiveData.value = event
    }

    /**
     * Google deep link
     */
    private fun checkGoogleDeepLink() {
        // Uses the same guard as the Facebook check, with its own has-checked flag.
        if (!PrefUtils.getBoolean(R.string.pref_do_not_check_new_user, false)
            && PrefUtils.getFlag(R.string.pre_key_has_check_google_deeplink)
        ) {
            return
        }
        PrefUtils.putBoolean(R.string.pre_key_has_check_google_deeplink, true)
        // The client is stored only after requestAsync is called. Both callbacks reset
        // deepLinkTask to null, so a later call may start a new request.
        if (deepLinkTask == null) {
            val client = HiidoDeepLinkClient()
            val callback: HiidoDeepLinkClient.Callback =
                object : HiidoDeepLinkClient.Callback {
                    override fun onSuccess(response: ResultData2?) {
                        deepLinkTask = null
                        if (PrefUtils.getBoolean(R.string.pre_simulate_weak_network, false)) {
                            ThreadUtils.getHandler().postDelayed({
                                NewUserArrangement.setGoogleDeferredDeepLink(response)
                            }, 7000L)
                        } else {
                            NewUserArrangement.setGoogleDeferredDeepLink(response)
                        }
                        // The list entries are joined with commas for the statistics event; a null
                        // response gives null params.
                        val params = response?.list?.joinToString(",")
                        StatisticsManager.getInstance().onEvent("HiidoDeepLinkSuccess", params)
                        Logger.info(
                            TAG,
                            "checkGoogleDeepLink onSuccess,$params"
                        )
                    }

                    override fun onError(code: Int, message: String) {
                        deepLinkTask = null
                        // An error is reported to NewUserArrangement as a null link, so the
                        // new-user flow still gets an answer.
                        NewUserArrangement.setGoogleDeferredDeepLink(null)
                        val params = "$message($code)"
                        StatisticsManager.getInstance().onEvent("HiidoDeepLinkError", params)
                        Logger.info(
                            TAG,
                            "checkGoogleDeepLink onError,$params"
                        )
                    }
                }
            client.requestAsync(callback)
            deepLinkTask = client
        }
    }

    /**
     * Sends the SIM operator with the launch request; only a non-null LaunchRsp updates the stored
     * country.
     */
    fun launch() {
        val mainSvc: MainServiceInternal? = Axis.getService(MainServiceInternal::class.java)
        newCall(mainSvc?.doLaunch(TelephonyUtils.getSimOperator(getApplication<Application>()))) {
            val data = it.data
            if (data != null) {
                AppConfig2.setCountry((data as LaunchRsp).sCountry)
            }
        }
    }

    private fun syncUserProfile(userProfile: UserProfile) {
        UserProfileCache.refreshSimpleProfile(userProfile)
    }

    /**
     * The listener is one-shot: it re-reads the config on the first key change, applies it and
     * then unregisters itself. If the value is still missing, applyEncodeSettings installs the
     * model defaults.
     */
    inner class SoftEncodeSettingsListener(private var currSettings: SoftEncodeSettings?) :
        ConfigChangeCallback {
        override fun keyChanged(valuse: String) {
            currSettings = ConfigManager
                .getObject("soft_encode_settings", SoftEncodeSettings::class.java)
            LogFacade.info(
                TAG,
                "Set media_recorder_settings currSettings:${currSettings?.recorderSettings?.recorderConfig}"
            )
            applyEncodeSettings(currSettings)
            ConfigManager
                .removeConfigChangeCallback("soft_encode_settings", this)
        }
    }

    fun getTabLiveData(): MutableLiveData<String?> {
        return tabLiveData
    }

    fun getWallpaperAgainLiveData(): MutableLiveData<EBSetWallpaperAgain?> {
        return wallpaperAgainLiveData
    }

    fun autoLogin() {
        Axis.getService(LoginService::class.java)?.tryAutoLogin()
    }

    /**
     * The time is in milliseconds, as it is compared with System.currentTimeMillis() in onAction.
     */
    fun setLaunchTime(launchMainActivityTime: Long) {
        launchTime = launchMainActivityTime
    }

    /**
     * Unwraps the location response. An empty city name falls back to the country name, and push
     * gets a location only when that result is non-empty. The region is stored whenever a
     * LocationRsp is present.
     */
    fun fetchLocation() {
        newCall(Axis.getService(LocationService::class.java)?.getLocation()) { result ->
            val response = result.data
            if (response != null) {
                ((response as RestResponse<*>).data as LocationRsp?)?.also { rsp ->
                    val city = if (rsp.cityName.isNullOrEmpty()) {
                        rsp.countryName
                    } else {
                        rsp.cityName
                    }
                    if (!TextUtils.isEmpty(city)) {
                        Axis.getService(PushService::class.java)?.setLocation(city ?: "")
                    }
                    AppConfig2.setRegion(rsp.regionName)
                }
            }
        }
    }

    /**
     * Stays 0 until setLaunchTime is called. With 0, onAction treats every new-user action as
     * inside the 2-second window.
     */
    private var launchTime: Long =
        0L
}
