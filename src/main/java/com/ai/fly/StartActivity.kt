/*
 * Runs the launch screen: it checks that the native library is present, drops duplicate launches
 * and handled push intents, and routes deep, app and share links to the main screen. It also
 * decides whether to show the privacy dialog, then shows the GDPR consent step or continues
 * straight on. When it continues, it may show an app-open ad and finally starts the main screen.
 * The privacyShowing flag, pendingTask and the main-thread handler are shared by the timed steps:
 * every delayed path ends in onSplashTimeout, then startMainWithAction, and onDestroy cancels the
 * pending step.
 */
package com.ai.fly

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.ai.fly.base.service.GetLinkService
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.biz.main.ActivityTracker
import com.ai.fly.biz.main.DeepLinkParser
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.biz.widget.PrivacyDialog
import com.ai.fly.login.LoginService
import com.ai.fly.main.MainService
import com.ai.fly.utils.AdInitHelper
import com.ai.fly.utils.NativeLibraryLoader
import com.ai.fly.utils.deeplink.NewUserArrangement
import com.ai.fly.utils.link.LinkServiceImpl
import com.bi.baseui.dialog.ConfirmDialog
import com.dralavo.commonutil.util.PrefUtils
import com.dralavo.commonutil.util.UrlStringUtils
import com.dralavo.log.Logger
import com.dralavo.toponads.util.ConsentUtils
import com.melvirex.vfly.PushService
import openad.AppOpenAdCallback
import adservice.AdServiceProvider
import app.ads3.AdIdsProvider
import app.log2.LogFacade
import timeutil.TimeUtils
import statistics.StatisticsManager
import kotlinx.coroutines.isActive
import tv.athena.core.axis.Axis

class StartActivity : BizBaseActivity() {
    // delay before leaving the splash when no open ad is shown
    private val splashDelay = 0L
    /**
     * Holds only the most recently posted runnable, so onDestroy can cancel it and the main screen
     * is not started after destruction.
     */
    private var pendingTask: Runnable? = null
    private var openAdCallback: AppOpenAdCallback? = null
    /**
     * Set while the privacy dialog is up; onSplashTimeout refuses to leave the splash while it is
     * true, and accepting the dialog clears it.
     */
    private var privacyShowing = false
    private val adTimeout: Long = 4000L

    private val handler = Handler(Looper.getMainLooper())

    private val playStoreUrl = "https://play.google.com/store/apps/details?id=com.mv.maker"
    private fun getStoreUrl() = playStoreUrl

    override fun getLayoutId(): Int = -1
    override fun requestActivityFeature(): Int = 192
    /**
     * Falls back to an empty id when the provider returns no ad ids.
     */
    private var appOpenAdId = AdIdsProvider.getAdIds()?.appOpenAdId ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Logger.info("NewUserArrangement", intent?.data.toString())

        // A missing native library shows the reinstall dialog and stops all further launch work.
        if (!checkInstallValid()) return

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The attributes are reassigned so the window applies the short-edges cutout mode,
            // letting content draw into the display cutout on API 28 and above.
            window?.attributes = window?.attributes.apply {
                this?.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }

        // A missing push service counts as not handled, so launch continues.
        val pushHandled = Axis.getService(PushService::class.java)?.parseYYPushNotification(intent) ?: false
        if (pushHandled) {
            finish()
            return
        }

        if (isLauncherTask()) {
            finish()
            return
        }

        lifecycleScope.launchWhenCreated {

            if (isActive) {
                // Runs only while the scope is active, and does nothing if no GetLinkService is
                // registered.
                val linkService = Axis.getService(GetLinkService::class.java)
                linkService?.getLink("privacy")
            }
        }

        LinkServiceImpl.GetLinkManager.linkLiveData.observe(this, Observer {
            // Skip the privacy dialog when the server turns showAgreements off
            if (it?.data?.showAgreements != false) {
                // The dialog is shown on first run, or again after acceptance when the
                // privacy-updated flag is set.
                val hasCheckPrivacy = PrefUtils.getBoolean(R.string.pre_key_has_check_privacy, false)
                if (!hasCheckPrivacy) {
                    showPrivacyDialog()
                } else {
                    val privacyUpdated = PrefUtils.getBoolean(R.string.pre_key_is_privacy_update, false)
                    if (privacyUpdated) {
                        showPrivacyDialog()
                    }
                }
            }
        })

        // handle deep link before normal flow
        val deepLinkParser = DeepLinkParser
        if (deepLinkParser.hasDeepLinkIntent(intent)) {
            startMainWithLink(intent?.data.toString())
            return
        }
        if (deepLinkParser.isAppLinkUrl(intent?.data?.toString())) {
            startMainWithLink(intent?.data.toString())
            return
        }
        if (deepLinkParser.isShareLink(intent?.data?.toString())) {
            // The query parameters are handed to attribution, and the screen closes only if
            // MainActivity is already alive and attribution succeeds; otherwise the normal launch
            // continues.
            val sourceMap = UrlStringUtils.parseQueryParams(intent?.data?.toString())
            val mainOpen = MainActivity.isAlive()
            val attributed = NewUserArrangement.setOnAppOpenAttribution(sourceMap)
            if (mainOpen && attributed) {
                finish()
                return
            }
        }

        // Outside the target area the GDPR consent dialog is shown before continuing
        if (AdInitHelper.isTargetCountry()) {
            LogFacade.info("StartActivity", "isIndiaArea true")
            continueLaunch()
        } else {
            ConsentUtils.showGDPRConsentDialog(this) { _, _ ->
                LogFacade.info("StartActivity", "showGDPRConsentDialog onDismiss")
                continueLaunch()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the callback stops a queued timeout or main-screen start from running after the
        // activity is gone.
        pendingTask?.let { handler.removeCallbacks(it) }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        checkInstallValid()
    }

    private fun continueLaunch() {
        // Ads are initialised before proceedToAdOrMain asks whether an open ad is ready.
        AdInitHelper.init(this)
        proceedToAdOrMain()
    }

    private fun onSplashTimeout() {
        // While the privacy dialog is open, nothing is rescheduled here; accepting the dialog
        // calls proceedToAdOrMain, which starts a new timer.
        if (privacyShowing) return
        // Closes any ad screens still open before the main screen is started with an empty action.
        ActivityTracker.finishAdActivities()
        scheduleMainWithAction("")
    }

    private fun isLauncherTask(): Boolean {
        // If this activity is not the root of the task,
        // and its intent has the category LAUNCHER,
        // and its action is ACTION_MAIN,
        // then it means this activity was launched from the icon,
        // and there is already a task, and we should finish this activity.
        return !isTaskRoot && intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == intent.action
    }

    private fun proceedToAdOrMain() {
        val loginService = Axis.getService(LoginService::class.java)
        // A missing login service is treated as a non-member.
        val isMember = loginService?.isMember() ?: false
        if (isMember) {
            // Members skip ads: onSplashTimeout runs after 2000 ms and the main screen starts 100
            // ms later, at about 2100 ms.
            scheduleNext(2000L)
            return
        }

        openAdCallback = object : AppOpenAdCallback {
            override fun onShow() {
                StatisticsManager.getInstance().onEvent("OpenAdShow", "Cold")
            }
            override fun onError(code: String, msg: String) {}
            override fun onClose() {}
        }

        val appOpenAdService = AdServiceProvider.getInstance().adService()?.appOpenAdService()
        if (appOpenAdService?.isReady(appOpenAdId) == true) {
            appOpenAdService.show(appOpenAdId, openAdCallback)
            // The ad gets adTimeout (4000 ms) before onSplashTimeout forces the move to the main
            // screen.
            scheduleNext(adTimeout)
        } else {
            // If no ad is ready, readiness is checked once more after 2000 ms.
            window.decorView.postDelayed({
                onAdDelayFinished(isMember)
            }, 2000L)
        }
    }

    private fun onAdDelayFinished(isMember: Boolean) {
        // Callers only reach here with isMember false, so readiness is checked again. For example,
        // an ad that becomes ready at 2000 ms is shown, the timeout fires at 6000 ms and main is
        // posted for 6100 ms.
        if (!isMember) {
            val appOpenAdService = AdServiceProvider.getInstance().adService()?.appOpenAdService()
            if (appOpenAdService?.isReady(appOpenAdId) == true) {
                appOpenAdService.show(appOpenAdId, openAdCallback)
                scheduleNext(adTimeout)
                return
            }
        }
        // If there is still no ad, splashDelay of 0 means a timeout at about 2000 ms and main at
        // about 2100 ms.
        scheduleNext(splashDelay)
    }

    private fun showPrivacyDialog() {
        val privacyDialog = PrivacyDialog(this)
        privacyDialog.setBtnClickListener { dialog, which ->
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                // Declining privacy closes the splash, and scheduleNext later refuses to post
                // because the activity is finishing.
                finish()
                return@setBtnClickListener
            }

            if (which == DialogInterface.BUTTON_POSITIVE) {
                privacyDialog.dismiss()

                // A stored privacy URL is used only when it is non-empty; otherwise the bundled
                // string resource is used.
                val url = PrefUtils.getString(R.string.pre_key_privacy_url)
                    ?.takeIf { it.isNotEmpty() }
                    ?: getString(R.string.privacy_url)

                val params = hashMapOf<String, String>()
                params["key1"] = url
                params["key2"] = TimeUtils.timeFormat(System.currentTimeMillis(), "yyyy-MM-dd hh:mm:ss")
                // This tests whether the key exists, not its value, so only the first acceptance
                // records OpenAllowPrivacy.
                if (PrefUtils.contains(R.string.pre_key_has_check_privacy)) {
                    StatisticsManager.getInstance().onEventWithParams("UpdateAllowPrivacy", "content", params)
                } else {
                    StatisticsManager.getInstance().onEventWithParams("OpenAllowPrivacy", "content", params)
                }

                PrefUtils.putBoolean(getString(R.string.pre_key_has_check_privacy), true)
                PrefUtils.putBoolean(getString(R.string.pre_key_is_privacy_update), false)

                privacyShowing = false
                proceedToAdOrMain()
            }
        }
        // The dialog cannot be dismissed by back or an outside touch, so the user must pick one of
        // its buttons.
        privacyDialog.setCancelable(false)
        privacyDialog.show()
        privacyShowing = true
    }

    private fun startMainWithLink(link: String) {

        Axis.getService(MainService::class.java)?.start(this, link)
        finish()
    }

    private fun startMainWithAction(action: String) {
        Axis.getService(MainService::class.java)?.start(this, action)
        finish()
    }

    private fun scheduleNext(delayMillis: Long) {
        // Nothing is posted once the activity is finishing, for example after privacy is declined
        // or a link has started the main screen.
        if (isFinishing) return
        pendingTask = Runnable { onSplashTimeout() }
        handler.postDelayed(pendingTask!!, delayMillis)
    }

    private fun scheduleMainWithAction(action: String) {
        if (isFinishing) return
        pendingTask = Runnable { startMainWithAction(action) }
        // The main screen is started 100 ms after the timeout step, which replaces pendingTask so
        // onDestroy can still cancel it.
        handler.postDelayed(pendingTask!!, 100L)
    }

    private fun checkInstallValid(): Boolean {
        // Returns false after showing the dialog; onNewIntent ignores the result and only triggers
        // the dialog again.
        if (!NativeLibraryLoader.isNativeLibraryAvailable()) {
            showReinstallDialog()
            return false
        }
        return true
    }

    private fun showReinstallDialog() {
        val title = getString(R.string.reinstall_app_tips)
        val cancelText = getString(R.string.reinstall_cancel)
        val confirmText = getString(R.string.reinstall_ok)

        val dialogBuilder = ConfirmDialog.Builder()
            .title(title)
            .cancelText(cancelText)
            .confirmText(confirmText)
            .confirmListener(object : ConfirmDialog.Builder.ConfirmListener {
                override fun onConfirm() {
                    // Opens the store page with ACTION_VIEW and then closes the splash; cancelling
                    // also just finishes.
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(getStoreUrl())
                    startActivity(intent)
                    finish()
                }
            })
            .cancelListener(object : ConfirmDialog.Builder.CancelListener {
                override fun onCancel() {
                    finish()
                }
            })
            .canceledOnTouchOutside(false)
            .showFullScreen(true)
        dialogBuilder.build()
            .showDialog(this)
    }
}
