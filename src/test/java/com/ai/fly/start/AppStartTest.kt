/*
 * Drives the app under Robolectric from the launcher intent or a vfly link against a StandInServer
 * that each test starts, and checks where the start ends up. AppHost follows an intent through the
 * app and returns the activity it ends on, and waitFor holds the test until the server's answers
 * show. Some state outlives a test: the preferences written by privacyAccepted,
 * ForceUpgradeServiceImpl's static flags, the ad service class and ReadyOpenAd.shown. Each test
 * therefore sets what it relies on first and puts back what it changes.
 */
package com.ai.fly.start

import adservice.AdServiceProvider
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.ads.TopOnAdService
import app.ads3.AdIdsProvider
import appopen.AppOpenAdService
import appopen.AppOpenCallback
import com.ai.fly.StartActivity
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.biz.material.edit.MaterialEditActivity
import com.ai.fly.biz.widget.PrivacyDialog
import com.ai.fly.login.LoginService
import com.ai.fly.login.LoginServiceImpl
import com.ai.fly.material.home.MaterialHomeFragment
import com.ai.fly.utils.AdInitHelper
import com.ai.fly.utils.froceupgrade.ForceUpgradeServiceImpl
import com.dralavo.ad.AdService
import com.dralavo.commonutil.util.PrefUtils
import com.mv.maker.R
import com.mv.maker.server.StandInServer
import com.yy.mobile.http.HostInterceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import tv.athena.core.axis.Axis

/** The app from its launcher and its links, against the stand-in server, as ./start runs it. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /**
     * Port 0 lets the server take a free port. Fields initialise in order, so the URL is already
     * in the system property when createProviders runs on the next line.
     */
    private val server = StandInServer.start(0).also { System.setProperty(HostInterceptor.SERVER_URL, it.url()) }
    /**
     * JUnit builds a new instance for each test, so every test gets its own server and its own
     * createProviders call.
     */
    private val app = RuntimeEnvironment.getApplication().also { createProviders(it) }
    /**
     * The component of this intent is reused below to aim VIEW intents at the app's entry
     * activity. The !! fails the test at construction if the app has no launcher activity.
     */
    private val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    @After
    fun stop() {
        // Undoes both side effects of the server field's initialiser, in reverse order.
        System.clearProperty(HostInterceptor.SERVER_URL)
        server.stop()
    }

    /** The terms as a user left them at an earlier start (the settings outlive a test, as they do a start). */
    private fun privacyAccepted(accepted: Boolean) {
        PrefUtils.putBoolean(app.getString(R.string.pre_key_has_check_privacy), accepted)
        // The update flag is cleared so that a true value left by an earlier test cannot change
        // whether the dialog appears.
        PrefUtils.putBoolean(app.getString(R.string.pre_key_is_privacy_update), false)
        // The mark of the stand-in's privacy link (links.json): a new mark asks again.
        PrefUtils.putString(app.getString(R.string.pre_key_privacy_version), if (accepted) "2024-01" else "")
    }

    @Test
    fun launcherReachesTheHomeFeedWithTheServersTemplates() {
        // The terms are not accepted, but AppHost is built without agree = false, unlike in the
        // privacy test, and the start still has to end on MainActivity.
        privacyAccepted(false)
        val main = AppHost(app).follow(launcher, 30, 3000).get()
        assertTrue(main is MainActivity)
        // single() fails if MainActivity hosts no MaterialHomeFragment or more than one.
        val home = (main as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<MaterialHomeFragment>().single()
        // The feed arrives asynchronously. A template name served by this server shows that the
        // list came from it.
        waitFor("the feed") { home.adapter.data.any { it.biName == "Happy Birthday Cake" } }
    }

    @Test
    fun materialEditLinkOpensThatTemplate() {
        // bi_id names the template whose name the last assertion waits for.
        val link = Uri.parse("vfly://fly.ai.com?r=web/unsupport&action=material/edit&bi_id=mv1002")
        // Setting the launcher's component routes the link through the same entry activity as a
        // normal start, so the app's own link handling picks the destination.
        val edit = AppHost(app).follow(Intent(Intent.ACTION_VIEW, link).setComponent(launcher.component), 30, 3000).get()
        assertTrue(edit is MaterialEditActivity)
        // materialItem is filled in only after the server answers for mv1002, so its name is
        // awaited and not read at once.
        waitFor("the template") { (edit as MaterialEditActivity).materialItem?.biName == "Birthday Balloons" }
    }

    @Test
    fun forcedUpgradeFromTheServerShowsTheUpgradeDialog() {
        // These static flags survive from earlier tests. All three are cleared so the upgrade
        // check runs from scratch.
        ForceUpgradeServiceImpl.upgradeSkipped = false
        ForceUpgradeServiceImpl.upgradeRequesting = false
        ForceUpgradeServiceImpl.forceUpgradeRequired = false
        // force_update = 1 is added to the upgrade answer that the server hands out on the next
        // check.
        server.upgrade().addProperty("force_update", 1)
        privacyAccepted(true)
        // The terms are already accepted, so no privacy dialog is shown, and the latest dialog
        // afterwards can be checked as the upgrade one.
        val main = AppHost(app, agree = false).follow(launcher, 30, 3000).get()
        assertTrue(main is MainActivity)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // AppHost.texts gathers the texts under the dialog's decor view, and the dialog is
        // recognised by the force-update tip.
        assertTrue(AppHost.texts(dialog.window!!.decorView).contains(app.getString(R.string.app_force_update_tips)))
        // Cleared again so the static flag does not reach later tests.
        ForceUpgradeServiceImpl.forceUpgradeRequired = false
    }

    @Test
    fun privacyIsAskedAtEachStartUntilAccepted() {
        privacyAccepted(false)
        // With agree = false the privacy dialog is left open for the test to answer.
        val host = AppHost(app, agree = false)
        host.follow(launcher, 10, 1500)
        // The cast fails the test if the latest dialog is anything other than the privacy dialog.
        val first = ShadowDialog.getLatestDialog() as PrivacyDialog
        assertTrue(first.isShowing)
        // The user declines the terms.
        first.findViewById<View>(R.id.negativeTv).performClick()

        // A start after declining stops at StartActivity and shows a new dialog instance.
        val start = host.follow(launcher, 10, 1500).get()
        assertTrue(start is StartActivity)
        val second = ShadowDialog.getLatestDialog()
        assertNotSame(first, second)
        assertTrue(second.isShowing)
        second.findViewById<View>(R.id.positiveTv).performClick()

        // Accepted: the next start goes to the home screen without asking.
        val main = host.follow(launcher, 20, 3000).get()
        assertTrue(main is MainActivity)
        // assertSame confirms that the third start showed no newer dialog.
        assertSame(second, ShadowDialog.getLatestDialog())
    }

    @Test
    fun aMemberGetsNoOpenAd() {
        privacyAccepted(true)
        // The ad setup runs first, and only then is the service class swapped for ReadyOpenAd,
        // whose app-open ad is always ready.
        AdInitHelper.init(app)
        // setServiceClass changes global state, so the finally block puts TopOnAdService back.
        AdServiceProvider.getInstance().setServiceClass(ReadyOpenAd::class.java)
        val login = Axis.getService(LoginService::class.java) as LoginServiceImpl
        try {
            AppHost(app).follow(launcher, 30, 5000)
            // A start by a non-member shows the open ad exactly once.
            assertEquals(1, ReadyOpenAd.shown)
            // The ads' init asked the ad stand-in for the app-open ad, which had none.
            val appOpenAdId = AdIdsProvider.getAdIds()!!.appOpenAdId
            assertTrue(ShadowLog.getLogs().any { it.tag.endsWith("TopOnAppOpenManager") && it.msg.startsWith("no ad $appOpenAdId:") })

            // The expiry is in seconds since the epoch, so now plus 86400 keeps the membership
            // valid for one more day.
            login.setVipExpirationTime(System.currentTimeMillis() / 1000 + 86400)
            val main: Activity = AppHost(app).follow(launcher, 30, 3000).get()
            assertTrue(main is MainActivity)
            // The count is still 1, so the member's start showed no ad.
            assertEquals(1, ReadyOpenAd.shown)
        } finally {
            // An expiry of 0 lies in the past, which leaves later tests with a non-member.
            login.setVipExpirationTime(0)
            AdServiceProvider.getInstance().setServiceClass(TopOnAdService::class.java)
        }
    }

    /** The app's ad service with an app-open ad always loaded, counting the ads shown. */
    class ReadyOpenAd : AdService by TopOnAdService() {
        /**
         * Only the app-open service is replaced. Every other AdService member delegates to a new
         * TopOnAdService.
         */
        override fun appOpenAdService(): AppOpenAdService = object : AppOpenAdService {
            override fun load(adId: String) {}
            override fun isReady(adId: String) = true
            override fun show(adId: String, callback: AppOpenCallback?) {
                // The callback is never called. The test counts shows and does not wait for the ad
                // to close.
                shown++
            }
            override fun close(adId: String) {}
        }

        companion object {
            /**
             * This counter is shared by all instances and this class never resets it, so the
             * asserted counts assume nothing else showed an ad through ReadyOpenAd first.
             */
            var shown = 0
        }
    }
}
