/*
 * Tests the settings screen and the pages it opens: cache clearing, feedback with a log upload, a
 * permission row and the debug entry, all under Robolectric. openSettings() starts from a plain
 * activity, asks SettingService for settings and builds SettingActivity from the intent that was
 * started; three tests begin there. A StandInServer started per test records the requests it
 * receives in reports(), which the feedback tests inspect. stop() removes the URL property and
 * stops that server.
 */
package com.ai.fly.settings

import android.Manifest
import android.provider.Settings
import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.ai.fly.start.waitFor
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.PrefUtils
import com.mv.maker.server.StandInServer
import com.yy.mobile.http.HostInterceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tv.athena.core.axis.Axis
import java.io.File

/** The settings screen as the app opens it from a screen of its own, through SettingService. */
fun openSettings(): SettingActivity {
    // A bare host activity: SettingService starts settings from it, and the intent is read back
    // from its shadow.
    val home = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    Axis.getService(SettingService::class.java)!!.gotoSetting(home)
    val intent = shadowOf(home).nextStartedActivity
    // Fails early if the service started anything other than SettingActivity.
    assertEquals(SettingActivity::class.java.name, intent.component!!.className)
    return Robolectric.buildActivity(SettingActivity::class.java, intent).setup().get()
}

/** The settings screen and the screens it leads to. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = StandInServer.start(0).also { System.setProperty(HostInterceptor.SERVER_URL, it.url()) }

    @After
    fun stop() {
        System.clearProperty(HostInterceptor.SERVER_URL)
        server.stop()
    }

    @Test
    fun settingsOpenFromTheServiceAndClearingTheCacheEmptiesTheCacheFolders() {
        // The media read permissions are granted before any cache folder is touched.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO)
        val temp = AppCacheFileUtil.getCacheDir("temp")
        // 3 MiB here plus 512 KiB in the nested b folder below: 3 + 0.5 gives the 3.5M the screen
        // must show.
        File(temp, "a.mp4").writeBytes(ByteArray(3 * 1024 * 1024))
        File(AppCacheFileUtil.getCacheDir("images"), "b/c.png").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(512 * 1024))

        val activity = openSettings()
        val sizeText = activity.findViewById<TextView>(R.id.mCacheSizeTv)
        waitFor("the cache size") { sizeText.text == "3.5M" }

        activity.findViewById<View>(R.id.mClearCacheLayout).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Confirms the clear with the dialog's positive button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the clean") { sizeText.text == "0M" }
        assertEquals(app.getString(R.string.setting_cache_cleaned_tips), ShadowToast.getTextOfLatestToast())
        // walkTopDown descends into nested folders such as b, so a file left at any depth in any
        // cache folder fails.
        assertTrue(CacheCleanHelper.cacheDirs.none { it.walkTopDown().any(File::isFile) })
    }

    @Test
    fun feedbackFromTheSettingsPostsTheFormWithTheUploadedLogs() {
        val settings = openSettings()
        settings.findViewById<View>(R.id.mFeedbackLayout).performClick()
        val intent = shadowOf(settings).nextStartedActivity
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
        feedback.findViewById<EditText>(R.id.content_et).setText("Export stops at 90%")
        feedback.findViewById<EditText>(R.id.contact_et).setText("me@example.com")
        feedback.findViewById<View>(R.id.submit_tv).performClick()

        // reports() returns the server's recorded requests as maps, and the post is found by its
        // route.
        waitFor("the feedback post") { server.reports().any { it["route"] == "Index/feedBack" } }
        val params = server.reports().first { it["route"] == "Index/feedBack" }["params"] as Map<*, *>
        assertEquals("Export stops at 90%", params["content"])
        assertEquals("me@example.com", params["phone"])
        // The contact field is sent as phone, and from is 1 for feedback sent from the settings
        // screen.
        assertEquals("1", params["from"])
        // The log files of the last half hour went up as one zip, whose URL the post carries.
        val upload = server.reports().single { it["api"] == "upload" }
        assertTrue(upload["name"].toString().endsWith(".zip"))
        // logUrl must be the fixed storage prefix followed by the uploaded zip's name.
        assertEquals("https://storage.googleapis.com/mvmaker-upload/" + upload["name"], params["logUrl"])
        waitFor("the screen to close") { feedback.isFinishing }
        assertEquals(app.getString(R.string.fb_submit_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFailedLogUploadPostsNoFeedback() {
        // Nothing listens there: the log zip cannot go up.
        System.setProperty(HostInterceptor.SERVER_URL, "http://127.0.0.1:1")
        // Calls the feedback service directly, without any screen, and blocks for its first
        // result.
        val result = Axis.getService(FeedbackService::class.java)!!.feedback(1, "crash", 1, "", "", "")!!.blockingFirst()
        // A failed upload yields code -22222.
        assertEquals(-22222, result.code)
        // The server started for this test received no request at all.
        assertTrue(server.reports().isEmpty())
    }

    @Test
    fun thePermissionRowsOpenTheAppsSystemSettings() {
        val home = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        Axis.getService(SettingService::class.java)!!.gotoAuthorityManagementActivity(home)
        val page = Robolectric.buildActivity(AuthorityManagementActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // Clicks calenderLL, one of the permission rows.
        page.findViewById<View>(R.id.calenderLL).performClick()
        val intent = shadowOf(page).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        // The data URI names this app's package.
        assertEquals("package:" + app.packageName, intent.dataString)
    }

    @Test
    fun theDebugEntryOpensOnceUnlockedAndTheTestModeShowsInTheService() {
        // VFlyTestRoomActivity is set up first, and the debug flag is set before settings are
        // built.
        Robolectric.buildActivity(VFlyTestRoomActivity::class.java).setup()
        PrefUtils.putBoolean(R.string.pref_key_show_debug, true)
        val settings = openSettings()
        settings.findViewById<View>(R.id.mDebugLayout).performClick()
        val debug = Robolectric.buildActivity(DebugActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        debug.findViewById<CheckBox>(R.id.autoTestCb).performClick()
        // Clicking autoTestCb makes the service report auto testing.
        assertTrue(Axis.getService(SettingService::class.java)!!.isAutoTesting)
    }
}
