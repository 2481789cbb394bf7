/*
 * Hosts the app's main screen: a tab container that swaps a home fragment and the user's own
 * homepage in and out of one content frame, in response to tab taps and to route URLs arriving in
 * launch or new intents. Startup also triggers auto-login, splash interstitial preloading,
 * calendar and notification permission requests, a screen-off receiver for push, and a delayed
 * background download of model resources. A separate on-demand path, checkAndLoadVenusModel, shows
 * a progress dialog and registers VenusLoadListener. That listener averages per-model progress
 * into the dialog and unregisters itself on success or failure. The receiver, the forever
 * wallpaper observer and any registered Venus listener are released in onDestroy.
 */
package com.ai.fly.biz.main

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.ai.bfly.calendar.CalendarService
import com.ai.fly.R
import com.ai.fly.base.BaseFragment
import com.ai.fly.base.bean.ABTestData
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.service.ABTestServiceImpl
import com.ai.fly.base.widget.CommonProgressDialog
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.biz.main.viewmodel.LaunchIntentHelper
import com.ai.fly.biz.main.viewmodel.MainViewModel
import com.ai.fly.biz.main.viewmodel.PredicationViewModel
import com.ai.fly.biz.material.edit.MaterialEditActivity
import com.ai.fly.biz.material.edit.SystemSendToHelper
import com.ai.fly.biz.widget.AppExitDialog
import com.ai.fly.commopt.CommOptExtService
import com.ai.fly.login.LoginService
import com.ai.fly.material.home.MaterialHomeService
import com.ai.fly.settings.SettingService
import com.ai.fly.user.homepage.UserHomepageFragment
import com.ai.fly.utils.MediaStoreUtil
import com.ai.fly.utils.NavigationBarUtil
import com.ai.wallpaper.EBSetWallpaperAgain
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.bi.baseui.dialog.ConfirmDialog
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.PrefUtils
import com.dralavo.commonutil.util.ToastUtil
import com.dralavo.log.GourdLog
import com.dralavo.router.GourdRouter
import com.dralavo.venus.VenusListener
import com.dralavo.venus.VenusResourceService
import com.dralavo.venus.bean.VenusErrorInfo
import com.dralavo.venus.bean.VenusTypeRegistry
import com.dralavo.widget.MainTabItemLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.melvirex.vfly.PushService
import kotlinx.coroutines.delay
import tv.athena.core.axis.Axis
import java.io.File
import java.util.Locale
import adservice.AdServiceProvider
import interstitial.InterstitialAdListener
import app.ads3.AdIdsProvider
import app.ads3.PushShowAdManager
import resume.ResumeStats
import app.activity.lifecycle.ActivityDispatcher
import statistics.StatisticsManager

/**
 * Registered with the router under /main/main, the same action that parseActionUrl treats as a tab
 * switch inside this screen.
 */
@Route(path = "/main/main")
class MainActivity : BizBaseActivity(), MainTabItemLayout.OnTabSelectedListener {

    companion object {
        /**
         * These flags live in the companion, so every instance shares them; with two overlapping
         * instances, whichever is destroyed first clears activityAlive.
         */
        private var activityAlive = false
        private var pushActionTag: Boolean = false
        private var firstResume = true
        /**
         * checkAndLoadVenusModel requires these models before it returns true. VenusLoadListener
         * also weights progress by this array's length, so with a single entry that model's
         * progress alone fills the bar.
         */
        private val venusModelTypes = arrayOf(
            "vn2Face"
        )

        fun isAlive(): Boolean = activityAlive

        fun getVenusModelList(): Array<String> = venusModelTypes

        /**
         * Starts the main screen and puts the action URL in the "action" extra that handleIntent
         * reads; an empty action is not attached.
         */
        fun launch(context: Context, action: String) {
            val intent = Intent(context, MainActivity::class.java)
            // A non-activity context has no task to join, so startActivity needs NEW_TASK here.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            if (!TextUtils.isEmpty(action)) {
                intent.putExtra("action", action)
            }
            context.startActivity(intent)
            if (context is Activity) {
                context.overridePendingTransition(R.anim.activity_anim_fade_in, R.anim.activity_anim_fade_out);
            }
        }
    }

    /**
     * Marked for router injection under the same key that parseActionUrl reads from action query
     * strings.
     */
    @Autowired(name = "ext_target_tab")
    @JvmField
    var extTargetTab: String? = null

    private val mainViewModel by viewModels<MainViewModel>()
    private val predicationViewModel by viewModels<PredicationViewModel>()
    /**
     * The fragment currently shown in content_fl; showTabFragment hides it before showing the next
     * one, and onActivityResult forwards results to it.
     */
    private var currentFragment: Fragment? = null

    var exitDialog: AppExitDialog? = null
    var resumedOnce = false

    var wallpaperObserver: Observer<EBSetWallpaperAgain?>? = null

    var progressDialog: CommonProgressDialog? = null
    var venusListener: VenusListener? = null
    var venusLoading = false
    override fun getLayoutId(): Int = R.layout.activity_main

    /**
     * Only screen-off broadcasts are forwarded, to the push service with this activity as context.
     * The receiver is registered in onCreate and unregistered in onDestroy.
     */
    private val screenReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            if (Intent.ACTION_SCREEN_OFF == action) {
                GourdLog.info("Intent.ACTION_SCREEN_OFF")
                val push = Axis.getService(PushService::class.java)
                push?.run {
                    onScreenAction(this@MainActivity, Intent.ACTION_SCREEN_OFF)
                }
            }
        }
    }

    /**
     * Routes the starting intent, starts the permission chain and logs whether the user is logged
     * in; the login event is skipped when no login service is registered.
     */
    override fun initData(bundle: Bundle?) {
        mainViewModel.autoLogin()
        mainViewModel.loadStatusTips()
        Axis.getService(CommOptExtService::class.java)?.init(this)

        // onNewIntent repeats this for later intents, so both cold and warm starts go through
        // handleIntent.
        handleIntent(intent)
        ActivityDispatcher().start(this)
        requestFestivalPermissions()
        val loginService = Axis.getService(LoginService::class.java)
        if (loginService != null) {
            val login = loginService.isLogin()
            StatisticsManager.getInstance().onEventParam(
                "TotalLogin", if (login) "HAD_LOGIN" else
                    "NO_LOGIN"
            )
        }
    }

    /**
     * The tab LiveData is bound to the lifecycle. The wallpaper observer uses observeForever, so
     * it is kept in a field for removal in onDestroy; without that removal it would keep this
     * activity reachable after destruction.
     */
    override fun initListener() {
        mainViewModel.getTabLiveData().observe(this) {
            onTargetTabChanged(it)
        }
        wallpaperObserver = Observer<EBSetWallpaperAgain?> {
            onWallpaperSet(it)
        }.also {
            mainViewModel.getWallpaperAgainLiveData().observeForever(it)
        }
    }

    override fun initView(bundle: Bundle?) {
        mainViewModel.handleLaunchIntent(intent, bundle)
        NavigationBarUtil.observeWindowInsets(this, null)

        loadVenusModel()

        // Only the first splash id is loaded here; the second follows from the first ad's close
        // callback.
        AdIdsProvider.getIds()?.splashAdId1?.apply {
            loadSplashAd(this)
        }
    }

    /**
     * Preloads an interstitial for the given id through the ad service, and every listener
     * callback except onAdClosed is empty. Nothing happens when the id or any service in the chain
     * is null.
     */
    fun loadSplashAd(codeId: String?) {
        codeId ?: return
        // Kept under a separate name because each listener callback declares its own codeId
        // parameter, which hides this one inside the callbacks.
        val loadedId: String = codeId
        AdServiceProvider.getProvider()
            ?.getAdService()
            ?.interstitialAdService()
            ?.apply {
                loadAd(codeId, object : InterstitialAdListener {
                    override fun onAdLoadFailed(codeId: String?, errorCode: String) {
                    }

                    override fun onAdFailed(
                        codeId: String?,
                        errorCode: String,
                        errorMessage: String?
                    ) {

                    }

                    override fun onAdClicked(codeId: String?) {

                    }

                    override fun onAdShown(codeId: String?) {

                    }

                    override fun onAdClosed(codeId: String?) {
                        // When the first splash ad is closed, the second splash ad id is loaded in
                        // the same way. Closing the second splash ad loads nothing further.
                        AdIdsProvider.getIds()?.splashAdId2?.takeIf { it != loadedId }?.apply {
                            loadSplashAd(this)
                        }
                    }
                })
            }
    }

    /**
     * Waits until the activity is resumed, then one more second, before starting a background
     * download. When every registry model is already on disk, only the preload set is requested;
     * otherwise the full model list is. Unlike checkAndLoadVenusModel, no dialog or listener is
     * attached here.
     */
    fun loadVenusModel() {
        lifecycleScope.launchWhenResumed {
            delay(1000)
            val registry = VenusTypeRegistry
            if (isVenusModelsLoaded(registry.getModelList())) {
                Axis.getService(VenusResourceService::class.java)?.startLoad("", *registry.getPreloadModels())
            } else {
                Axis.getService(VenusResourceService::class.java)?.startLoad("", *registry.getModelList())
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * 是否需要解析路由地址，进行相应界面的跳转显示。
     *
     * @param intent Intent
     */
    private fun handleIntent(intent: Intent?) {
        // Null intents, which onNewIntent can pass, are ignored.
        if (intent == null) return
        val actionUrl = intent.getStringExtra("action")
        // Runs first so that a push or test URL can switch the visible tab before the router opens
        // its target.
        parseActionUrl(actionUrl)
        if (!TextUtils.isEmpty(actionUrl)) {
            GourdRouter.open(this, actionUrl)
        } else {
            // Without an action URL the intent may carry content shared from another app; when
            // params parse, the editor is opened directly.
            val params = SystemSendToHelper.parseParams(intent)
            params?.run {
                MaterialEditActivity.startWithSendToParams(this@MainActivity, this)
            }
        }
    }

    /**
     * Fragments are looked up by tag, so each tab's fragment is created once and afterwards only
     * hidden and shown, keeping its state.
     */
    fun showTabFragment(targetTab: String?) {
        var fragment: Fragment? = supportFragmentManager.findFragmentByTag(targetTab) as BaseFragment?
        val transaction = supportFragmentManager.beginTransaction()
        // Hiding rather than removing keeps the previous tab's view and state alive for the next
        // switch.
        currentFragment?.run {
            transaction.hide(this)
        }
        if (fragment == null) {
            fragment = if (targetTab == "tab_home") {
                Axis.getService(MaterialHomeService::class.java)?.getMaterialHomeFragment()
            } else if (targetTab == "tab_me") {
                // The Me tab is the user's own homepage; an unknown tag yields null, which hides
                // the current fragment and leaves nothing shown.
                UserHomepageFragment.newInstance(true)
            } else null
            fragment?.run {
                transaction.add(R.id.content_fl, this, targetTab)
            }
        } else {
            transaction.show(fragment)
        }
        // Updated even when no fragment was found or created.
        currentFragment = fragment
        // Allowing state loss keeps a switch made after onSaveInstanceState, for example from a
        // new intent, from throwing; such a change may be lost if the activity is recreated.
        transaction.commitAllowingStateLoss()
    }

    /**
     * Undoes the registrations made in onCreate and initListener. unregisterReceiver relies on
     * registerScreenReceiver having run in onCreate, because unregistering a receiver that was
     * never registered throws.
     */
    override fun onDestroy() {
        super.onDestroy()
        activityAlive = false
        // A dialog that is still showing is dismissed so that its window does not outlive the
        // activity.
        if (exitDialog?.isShowing == true) {
            exitDialog?.dismiss()
        }
        unregisterReceiver(screenReceiver)
        unregisterVenusListener()
        wallpaperObserver?.run {
            mainViewModel.getWallpaperAgainLiveData().removeObserver(this)
        }
    }

    private fun registerScreenReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
        registerReceiver(screenReceiver, intentFilter)
    }

    /**
     * 解析action
     *
     * @param actionUrl
     */
    private fun parseActionUrl(actionUrl: String?) {
        GourdLog.info("SystemSendToHelper.parseSendToParams(this, intent)mainActivity actionUrl = $actionUrl")
        // Only push-tagged URLs, or any URL while auto-testing is on, are interpreted here; the
        // push check result is kept in the shared pushActionTag.
        actionUrl ?: return
        val setting = Axis.getService(SettingService::class.java)
        val isTesting = setting?.isAutoTesting() ?: false
        val push = Axis.getService(PushService::class.java)
        pushActionTag = push?.actionHasPushTag(actionUrl) ?: false
        if (pushActionTag || isTesting) {
            val uri = Uri.parse(actionUrl)
            // URLs without a scheme or host change nothing.
            if (TextUtils.isEmpty(uri.scheme) || TextUtils.isEmpty(uri.host)) return
            var action = uri.getQueryParameter("action")
            // Normalizes the action so that both main/main and /main/main match below; for
            // example, ?action=material/edit becomes /material/edit and selects tab_home.
            if (action != null && !action.startsWith("/")) {
                action = "/$action"
            }
            GourdLog.info("mainActivity action = $action")
            when (action) {
                "/main/main" -> {
                    // Switches only when ext_target_tab is present.
                    uri.getQueryParameter("ext_target_tab")?.let {
                        showTabFragment(it)
                    }
                }
                "/material/edit" -> {
                    showTabFragment("tab_home")
                }
                "/moment/preview" -> {
                    showTabFragment("tab_me")
                }
            }
        }
    }

    /**
     * Back never leaves directly; only the exit dialog's positive button finishes the activity.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    /**
     * Tapping an unselected tab stores its tag in the view model, leaving the actual switch to the
     * tab LiveData observer. Tapping the already selected tab posts a tab event instead. A null
     * layout throws at the non-null assertion.
     */
    override fun onTabSelected(tabItemLayout: MainTabItemLayout?) {
        if (!tabItemLayout!!.isSelected) {
            val tabTag = tabItemLayout.tabTag
            mainViewModel.setCurrentTab(tabTag)
        } else {
            mainViewModel.postTabEvent()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        //保存一个值
        outState.putString("cur_tab_tag_key", mainViewModel.getCurrentTab())
    }

    /**
     * Results are passed on only to the visible tab's fragment; hidden tabs do not receive them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        currentFragment?.onActivityResult(requestCode, resultCode, data)
    }

    //同意：925， 926；拒绝：926
    private fun addFestivalCalendar() {
        // Adds the festival entries using the application context, then continues the chain with
        // the notification request.
        StatisticsManager.getInstance().onEvent("AddIndiaFestival")
        Axis.getService(CalendarService::class.java)?.addIndiaFestival(RuntimeContext.getApplicationContext())
        requestNotificationPermission()
    }

    /**
     * Shown when calendar access is refused; notifications are requested from the dialog's
     * callback, so the chain continues on this path too.
     */
    private fun showCalendarPermissionDialog() {
        StatisticsManager.getInstance().onEvent("FestivalCalendarPermissionDialog")
        showPermissionDialog("request calendar permission") {
            requestNotificationPermission()
        }
    }

    //同意：926
    fun requestNotificationPermission() {
        // Below Android 13 there is no runtime notification permission, so nothing is requested;
        // on refusal the one-time tip may follow.
        if (MediaStoreUtil.isAndroid13OrLater()) {
            requestPermission(
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                926,
                { },
                { showNotifyTipIfNeeded() })
        }
    }

    /**
     * The pref is set once the tip has been shown, so the tip appears at most once while the
     * stored preferences last.
     */
    private fun showNotifyTipIfNeeded() {
        val showNotifyPermissionTip =
            PrefUtils.getBoolean(R.string.pref_key_show_notify_tip, false)
        if (!showNotifyPermissionTip) {
            showNotifyPermissionTip()
        }
    }

    /**
     * Asks for both calendar permissions together. Granting leads to addFestivalCalendar and
     * refusal to showCalendarPermissionDialog, and both paths then lead to the notification
     * request.
     */
    private fun requestFestivalPermissions() {
        requestPermission(
            arrayOf(
                Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CALENDAR
            ),
            925,
            { addFestivalCalendar() }) { showCalendarPermissionDialog() }
    }

    /**
     * Limited to API 33 because it requests POST_NOTIFICATIONS; its only caller is reached after
     * the Android 13 check in requestNotificationPermission.
     */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private fun showNotifyPermissionTip() {
        val content = getString(R.string.notify_permission_tip)
        val cancel = getString(R.string.deny)
        val submit = getString(R.string.allow)
        ConfirmDialog.Builder()
            .title(content)
            .cancelText(cancel)
            .confirmText(submit)
            .confirmListener(object : ConfirmDialog.Builder.ConfirmListener {
                override fun onConfirm() {
                    // Confirming asks the system again, and the outcome is not acted on.
                    requestPermission(
                        arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                        926,
                        {  },
                        { })
                }
            })
            .canceledOnTouchOutside(false)
            .showFullScreen(true)
            .build().show(this)
        // Marked right after the dialog is shown, not after the user's choice, so dismissing the
        // dialog still counts as shown.
        PrefUtils.putBoolean(
            R.string.pref_key_show_notify_tip,
            true
        )
    }

    /**
     * A new dialog is built on every back press and stored so that onDestroy can dismiss it.
     */
    fun showExitDialog() {
        exitDialog = AppExitDialog(this)
        exitDialog?.setBtnClickListener(DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_NEGATIVE -> {
                    exitDialog?.dismiss()
                }
                DialogInterface.BUTTON_POSITIVE -> {
                    finish()
                }
            }
        })
        exitDialog?.show()
    }

    override fun requestActivityFeature(): Int {
        return 192
    }

    /**
     * If the superclass resume throws, the exception is logged and the framework's record that
     * super.onResume ran is set by hand, so the resume is not rejected for a missing super call.
     */
    override fun onResume() {
        try {
            super.onResume()
        } catch (ex: Exception) {
            markActivityCalled()
            GourdLog.error("mainactivity", "resume e${ex.printStackTrace()}")
        }

        // resumedOnce belongs to the instance, so the launch time is recorded only at this
        // instance's first resume.
        if (!resumedOnce) {
            resumedOnce = true
            mainViewModel.setLaunchTime(System.currentTimeMillis())
        }

        ResumeStats.onResume()

        // app resume
        firstResume = false
    }

    private fun markActivityCalled() {
        try {
            GourdLog.info("mainactivity","callUpActivity")
            // Uses reflection on a private Activity field; any failure, such as the field being
            // absent, is logged and ignored.
            val field = Activity::class.java.getDeclaredField("mCalled")
            field.isAccessible = true
            field.setBoolean(this, true)
        } catch (e: Exception) {
            GourdLog.error("mainactivity","callUpActivity e${e.printStackTrace()}")
        }
    }

    private fun onTargetTabChanged(targetTab: String?) {
        targetTab?.apply {
            showTabFragment(this)
        }
    }

    private fun onWallpaperSet(action: EBSetWallpaperAgain?) {
        goToLauncher()
    }

    /**
     * Sends the user to the home screen after the wallpaper-again event arrives.
     */
    private fun goToLauncher() {
        val intent = Intent()
        intent.addCategory(Intent.CATEGORY_HOME)
        intent.action = Intent.ACTION_MAIN
        startActivity(intent)
    }

    /**
     * The theme is set before super.onCreate so that it applies when the layout is inflated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.VFlyAppTheme)
        super.onCreate(savedInstanceState)
        val loginService = Axis.getService(LoginService::class.java)
        if (loginService != null) {
            // Member status is read once here; later changes are not passed to the AB observer.
            observeAbTest(loginService.isMember())
        }
        LaunchIntentHelper.recordLaunch(intent)
        predicationViewModel.observeSpendPossibility()
        activityAlive = true

        // Paired with unregisterReceiver in onDestroy.
        registerScreenReceiver()
        PushShowAdManager.attach(this)
    }

    fun observeAbTest(isMember: Boolean) {
        val abTestService = Axis.getService(ABTestService::class.java)
        abTestService?.checkAbInfoUpdate()
        ABTestServiceImpl.ABTestManager.instance.getAbInfoLiveData().observe(this) { abInfoData ->
            onAbTestUpdated(isMember, abInfoData)
        }
    }

    protected fun onAbTestUpdated(isMember: Boolean, abInfoData: ABTestData?) {
    }

    /**
     * Tracks the progress of each model in venusModelTypes and shows their average in the
     * activity's progress dialog. It unregisters itself when every model has loaded or when one
     * fails.
     */
    class VenusLoadListener(
        venusResourceService: VenusResourceService,
        activity: MainActivity
    ) : VenusListener {
        private var progress = 0
        private val modelProgress = HashMap<String, Float>()
        private var totalProgress = 0f
        private val activity: MainActivity

        init {
            this.activity = activity
            // Models that are already loaded start at 1, so a resumed download opens at the share
            // already done; for example, with two models and one on disk, the bar starts at 50.
            for (type in venusResourceService.getVenusModelHadLoadList(*getVenusModelList()).keys) {
                modelProgress[type] = 1f
            }
            totalProgress = computeTotalProgress()
            updateProgress((totalProgress * 100).toInt())
        }

        /**
         * Progress only moves forward and only while the dialog is showing; values reported while
         * it is hidden are not stored.
         */
        private fun updateProgress(p: Int) {
            if (activity.progressDialog != null && activity.progressDialog!!.isShowing) {
                progress = p.coerceAtLeast(progress)
                activity.progressDialog!!.progress = progress
            }
        }

        /**
         * Averages the per-model progress, counting missing entries as zero; for example, one
         * model at 0.4 gives 0.4, shown as 40.
         */
        private fun computeTotalProgress(): Float {
            var total = 0f
            for (type in getVenusModelList()) {
                total += (modelProgress[type] ?: 0f) * (1f / getVenusModelList().size)
            }
            return total
        }

        override fun onSingleVenusFail(modelType: String, e: Throwable?, errorInfo: VenusErrorInfo?) {
            val venusResourceService = Axis.getService(VenusResourceService::class.java)
            venusResourceService?.run {
                unRegister(this@VenusLoadListener)
                activity.dismissProgressDialog()
                activity.venusLoading = false
                // With no throwable the message stays empty; a throwable whose message is null
                // yields the text "null".
                var msg = ""
                if (e != null) {
                    msg = "" + e.message
                }
                val lowerMsg = msg.lowercase(Locale.US)
                // Lowercasing with a fixed locale makes the no-space check case-insensitive
                // regardless of the device language.
                if (lowerMsg.contains("no space left")) {
                    ToastUtil.showToast(R.string.str_venus_model_load_fail_no_space)
                } else {
                    ToastUtil.showToast(R.string.str_venus_model_load_fail)
                }
                // Retry goes back through checkAndLoadVenusModel, which creates and registers a
                // fresh listener.
                activity.showErrorDialog(
                    msg,
                    { _, _ -> onRetryClick(activity) },
                    { _, _ -> onIgnoreClick() })
            }
            // The exception is recorded even when the resource service is missing and no dialog
            // was shown.
            if(e != null){
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }

        override fun onSingleVenusLoading(modelType: String, progress: Float) {
            modelProgress[modelType] = progress
            // Keeps the total from moving backwards if a model reports lower progress than before.
            totalProgress = computeTotalProgress().coerceAtLeast(totalProgress)
            updateProgress((totalProgress * 100).toInt())
        }

        override fun onSingleVenusSuccess(modelType: String, venusModelPath: Array<String>?) {
            modelProgress[modelType] = 1f
            totalProgress = computeTotalProgress().coerceAtLeast(totalProgress)

            val venusResourceService = Axis.getService(VenusResourceService::class.java)
            // Completion needs the averaged total to reach 1 and the service to report every model
            // as loaded. Until then, a success only raises the stored total and does not refresh
            // the dialog.
            if (venusResourceService != null && totalProgress >= 1f && venusResourceService.isHadLoadListSuccess(
                    *getVenusModelList()
                )
            ) {
                venusResourceService.unRegister(this)
                updateProgress(100)
                activity.dismissProgressDialog()
                activity.venusLoading = false
            }
        }

        override fun validModelTypeList(): Array<String> {
            return getVenusModelList()
        }

        companion object {
            private fun onRetryClick(activity: MainActivity) {
                activity.checkAndLoadVenusModel()
            }

            private fun onIgnoreClick() {
            }
        }
    }

    /**
     * True only when every listed type has a non-empty path list and every one of those paths
     * exists on disk; false when the service is missing. For example, {vn2Face: [a, b]} with b
     * deleted gives false. An empty type array gives true.
     */
    fun isVenusModelsLoaded(venusModelTypes: Array<String>): Boolean {
        val venusResourceService = Axis.getService(VenusResourceService::class.java) ?: return false
        return venusResourceService.getVenusModelHadLoadList(*venusModelTypes).let {
            var result = true
            for (type in venusModelTypes) {
                val data = it.get(type)
                if (data.isNullOrEmpty()) {
                    return false;
                }
                data.forEach {
                    if (!File(it).exists()) {
                        result = false
                    }
                }
                if (!result) {
                    break;
                }
            }
            result
        }
    }

    /**
     * Returns true only when all models are already loaded. Otherwise it starts a download behind
     * a progress dialog and returns false, leaving completion to VenusLoadListener.
     */
    protected fun checkAndLoadVenusModel(): Boolean {
        val venusResourceService = Axis.getService(VenusResourceService::class.java) ?: return false
        if (venusResourceService.isHadLoadListSuccess(*venusModelTypes)) {
            return true
        }
        // The dialog is created once and reused, and its progress is reset to 0 on each call.
        if (progressDialog == null) {
            progressDialog =
                CommonProgressDialog(this).apply {
                    setCanceledOnTouchOutside(false)
                }
        }
        progressDialog?.run {
            setMessage(R.string.str_app_download_venus)
            progress = 0
            setOnCancelListener { di -> onVenusDialogCancel(di) }
            this.show()
        }
        // Stored in the field before registering so that unregisterVenusListener and the dialog's
        // cancel handler can find it.
        venusListener = VenusLoadListener(venusResourceService, this)
        venusListener?.run {
            venusResourceService.register(this)
            venusResourceService.startLoad("MainActivity checkAndLoadVenusModel", *venusModelTypes)
        }

        return false
    }

    /**
     * Errors thrown while dismissing are swallowed.
     */
    private fun dismissProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            try {
                progressDialog!!.dismiss()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * The field is cleared only after unregistering, and only when both the service and a listener
     * exist.
     */
    protected fun unregisterVenusListener() {
        val venusResourceService = Axis.getService(VenusResourceService::class.java)
        val listener = venusListener
        if (venusResourceService != null && listener != null) {
            venusResourceService.unRegister(listener)
            venusListener = null
        }
    }

    fun showErrorDialog(
        msgStr: String,
        sureListener: DialogInterface.OnClickListener?,
        cancelListener: DialogInterface.OnClickListener?
    ) {
        // Skipped when the activity is below STARTED, so a failure while in the background shows
        // no retry dialog.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            val builder = AlertDialog.Builder(this)
                .setMessage(msgStr)
                .setNegativeButton(R.string.cancel, cancelListener)
                .setPositiveButton(R.string.retry, sureListener)
            // The dialog is not cancelable, so the user must choose retry or cancel.
            builder.setCancelable(false)
            builder.show()
        }
    }

    /**
     * Cancelling the progress dialog stops this activity from receiving progress; nothing here
     * halts the download itself.
     */
    private fun onVenusDialogCancel(dialogInterface: DialogInterface) {
        dismissProgressDialog()
        unregisterVenusListener()
    }
}
