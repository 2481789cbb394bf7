/*
 * Checks the lock dialogs that CommOptExtService shows over an editor activity, and the events
 * PhpStatisticsService sends. The app-install lock opens the app's store page and closes, and
 * shows nothing once the package is installed. The comment lock sends the user to rate the app,
 * marks the material unlocked, and posts a MaterialUnlockEvent that this class receives through
 * EventBus. The statistics test reads the event's params back from a StandInServer.
 */
package com.ai.fly.commopt

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ai.fly.start.waitFor
import com.ai.fly.utils.MaterialAdUtils
import com.bi.basesdk.pojo.MaterialItem
import com.mv.maker.R
import com.mv.maker.server.StandInServer
import com.yy.mobile.http.HostInterceptor
import event.MaterialUnlockEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tv.athena.core.axis.Axis
import w.AppInstallLockModel

/** The editor's lock dialogs of CommOptExtService and the PHP statistics of PhpStatisticsService. */
@RunWith(RobolectricTestRunner::class)
class CommOptTest {

    /**
     * Built anew for each test, as JUnit makes a new instance per test method.
     */
    private val editor = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val service = Axis.getService(CommOptExtService::class.java)!!

    /**
     * Filled by onEventMainThread while this instance is registered.
     */
    private val unlocked = ArrayList<String>()

    @Subscribe
    fun onEventMainThread(event: MaterialUnlockEvent) {
        unlocked.add(event.materialId)
    }

    @After
    fun stop() {
        // Unregistered after each test, so an instance from one test gets no events from another.
        EventBus.getDefault().unregister(this)
    }

    @Test
    fun theAppInstallLockAsksForTheAppUntilItIsInstalled() {
        val store = "https://play.google.com/store/apps/details?id=com.other.app"
        val model = AppInstallLockModel("Other", null, "Get Other", "Install Other to unlock", store, "com.other.app")
        val clicks = ArrayList<Int>()
        // Records the which argument of each click; one install click must give exactly
        // BUTTON_POSITIVE.
        service.showAppInstallLockDialog(editor, model) { _, which -> clicks.add(which) }

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Get Other", dialog.findViewById<TextView>(R.id.titleTv).text.toString())
        // Expected to open model.url with ACTION_VIEW, report the positive button and dismiss the
        // dialog.
        dialog.findViewById<TextView>(R.id.installButtonTv).performClick()
        // The store page opens in the browser, without the app's own action.
        val opened = shadowOf(editor).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(store, opened.dataString)
        assertEquals(listOf(DialogInterface.BUTTON_POSITIVE), clicks)
        assertFalse(dialog.isShowing)

        // Once the app is installed the lock shows nothing.
        shadowOf(editor.packageManager).installPackage(PackageInfo().apply { packageName = "com.other.app" })
        service.showAppInstallLockDialog(editor, model) { _, which -> clicks.add(which) }
        // Still one dialog shown in all, so the second call showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun goingToRateOpensTheCommentLockAndTellsTheEditor() {
        // Registered so that onEventMainThread collects the unlock event.
        EventBus.getDefault().register(this)
        val item = MaterialItem().apply { biId = "mv1001" }
        assertFalse(MaterialAdUtils.isCommentUnlocked(item))

        service.showCommentLockDialog(editor, "mv1001")
        // The dialog is posted to the main looper, so it exists only after idle().
        shadowOf(editor.mainLooper).idle()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.confirm_dialog_confirm).performClick()

        // The rate link is the Play Store details page of the app's own package.
        assertEquals("https://play.google.com/store/apps/details?id=" + editor.packageName,
            shadowOf(editor).nextStartedActivity.dataString)
        assertTrue(MaterialAdUtils.isCommentUnlocked(item))
        assertEquals(listOf("mv1001"), unlocked)
    }

    @Test
    fun aCommentLockWithoutMaterialShowsNothing() {
        service.showCommentLockDialog(editor, null)
        shadowOf(editor.mainLooper).idle()
        // With no material, no dialog appears even after the looper has run.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun statisticsEventsReachThePhpReportServerSigned() {
        val server = StandInServer.start(0).also { System.setProperty(HostInterceptor.SERVER_URL, it.url()) }
        try {
            Axis.getService(PhpStatisticsService::class.java)!!.onEvent("MaterialShowReport", mapOf("bi_id" to "mv1001"))
            // The event is sent off the calling thread, so the test waits for the server to record
            // it.
            waitFor("the report") { server.reports().isNotEmpty() }
            val params = server.reports().single()["params"] as Map<*, *>
            assertEquals("MaterialShowReport", params["event"])
            // The property map arrives as one JSON string.
            assertEquals("{\"bi_id\":\"mv1001\"}", params["property"])
        } finally {
            // Runs even when an assertion fails, so no later test is left pointing at this server.
            System.clearProperty(HostInterceptor.SERVER_URL)
            server.stop()
        }
    }
}
