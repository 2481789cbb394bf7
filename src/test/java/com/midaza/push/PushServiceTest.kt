package com.midaza.push

import android.app.KeyguardManager
import android.app.Notification
import android.app.WallpaperManager
import android.app.NotificationManager
import android.content.Intent
import android.graphics.drawable.Drawable
import android.widget.TextView
import app.prefs.CommonPrefs
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.biz.material.edit.MaterialEditActivity
import com.ai.fly.start.AppHost
import com.ai.fly.start.createProviders
import com.ai.fly.start.waitFor
import com.google.gson.JsonObject
import com.melvirex.vfly.PushService
import com.midaza.push.lockscreen.ScreenPushActivity
import com.midaza.push.lockscreen.material.ScreenMaterialFragment
import com.mv.maker.server.StandInServer
import com.yy.mobile.http.HostInterceptor
import com.yy.pushsvc.BasePush
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import tv.athena.core.axis.Axis

/** Pushes as the app gets them: a tapped push that starts the app, a message from the push SDK, a lock-screen push. */
@RunWith(RobolectricTestRunner::class)
class PushServiceTest {

    private val server = StandInServer.start(0).also { System.setProperty(HostInterceptor.SERVER_URL, it.url()) }
    private val app = RuntimeEnvironment.getApplication().also { createProviders(it) }
    /**
     * The service is fetched after createProviders has run in the initializer above.
     */
    private val push = Axis.getService(PushService::class.java)!!
    /**
     * Each action that the app handles from a push comes back with "&action_tag=push" appended to
     * this link.
     */
    private val editLink = "vfly://fly.ai.com?r=web/unsupport&action=material/edit&bi_id=mv1002"

    @After
    fun stop() {
        System.clearProperty(HostInterceptor.SERVER_URL)
        server.stop()
    }

    /** The push states the report server got for a push, in order. */
    private fun statuses(pushId: Long): List<Int> = server.reports()
        .map { it["request"] }.filterIsInstance<JsonObject>()
        .filter { it["lMessageId"]?.asLong == pushId }.map { it["eType"].asInt }

    private fun deliver(msgId: Long, payload: String) {
        // initPush must run before the callback is used; the !! fails the test if no callback is
        // set.
        push.initPush(app, null)
        BasePush.getInstance().callback!!.onPushMessage(msgId, payload.toByteArray(), "FCM")
    }

    @Test
    fun aTappedPushStartsTheAppOnItsTemplate() {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val tapped = Intent(launcher).putExtra("payload", """{"pushId":31,"title":"New","action":"$editLink"}""")
        // The launcher intent with the payload extra ends, through AppHost, on the editor of the
        // linked template.
        val edit = AppHost(app).follow(tapped, 30, 3000).get()
        assertTrue(edit is MaterialEditActivity)
        waitFor("the template") { (edit as MaterialEditActivity).materialItem?.biName == "Birthday Balloons" }
        // For a tapped push, only the click is reported for pushId 31.
        waitFor("the click report") { statuses(31) == listOf(PushStatus.CLICK.value()) }
    }

    @Test
    fun aMessageIsNotifiedAndItsTapOpensTheAction() {
        deliver(9, """{"pushId":32,"title":"Birthday","desc":"Make one","action":"$editLink"}""")
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitFor("the notification") { notifications.allNotifications.isNotEmpty() }
        val notification = notifications.allNotifications.single()
        assertEquals("Birthday", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // The notification's content intent is opened the way a tap would open it.
        val tap = shadowOf(notification.contentIntent).savedIntent
        Robolectric.buildActivity(DefaultNotificationClickActivity::class.java, tap).create()
        val main = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // The click activity passes the push's action on to MainActivity with the push tag
        // appended.
        assertEquals("$editLink&action_tag=push", main.getStringExtra("action"))
        // Three reports for pushId 32, in this order, make up the whole life of the notified
        // message.
        waitFor("the reports") { statuses(32) == listOf(1, 2, 3) }
    }

    @Test
    @Config(shadows = [NoWallpaper::class])
    fun aLockScreenPushWaitsForTheScreenToGoOff() {
        val material = """{"title":"Cake","subTitle":"A new template","btnText":"Make it","action":"$editLink"}"""
        deliver(10, """{"pushId":33,"screenPush":{"styleType":"material","showType":1,"material":$material}}""")
        // The screen is on: the push is kept until it goes off.
        waitFor("the kept push") { CommonPrefs.instance().getString("scr_push_msg", "").isNotEmpty() }
        // Nothing is started while the screen is on.
        assertEquals(null, shadowOf(app).peekNextStartedActivity())
        // A locked keyguard and a screen-off action together make the service start the lock
        // screen.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        push.onScreenAction(app, Intent.ACTION_SCREEN_OFF)
        waitFor("the lock screen") { shadowOf(app).peekNextStartedActivity() != null }
        val started = shadowOf(app).nextStartedActivity
        val screen = Robolectric.buildActivity(ScreenPushActivity::class.java, started).setup().get()
        // The material style shows one ScreenMaterialFragment, whose button takes its text from
        // btnText.
        val card = screen.supportFragmentManager.fragments.single() as ScreenMaterialFragment
        val button = card.requireView().findViewById<TextView>(R.id.screenPushBtn)
        assertEquals("Make it", button.text.toString())
        button.performClick()
        assertTrue(screen.isFinishing)
        assertEquals("$editLink&action_tag=push", shadowOf(app).nextStartedActivity.getStringExtra("action"))
        // A lock-screen push ends with two reports, 1 and then 4.
        waitFor("the reports") { statuses(33) == listOf(1, 4) }
    }

    @Test
    fun onlyThePushTagMarksAPushAction() {
        assertTrue(push.actionHasPushTag("$editLink&action_tag=push"))
        assertFalse(push.actionHasPushTag(editLink))
        assertFalse(push.actionHasPushTag("$editLink&action_tag=festival"))
        // An action whose own value is "push" does not count, and neither does an action_tag with
        // any other value.
        assertFalse(push.actionHasPushTag("vfly://fly.ai.com?r=web/unsupport&action=push"))
    }

    @Test
    fun onlyAPushWithSomewhereToGoIsHandled() {
        assertFalse(push.parseYYPushNotification(Intent()))
        assertFalse(push.parseYYPushNotification(Intent().putExtra("payload", "not json")))
        // A payload without an action, a payload that is not JSON, and no payload at all are each
        // refused.
        assertFalse(push.parseYYPushNotification(Intent().putExtra("payload", """{"pushId":34,"title":"None"}""")))
        // The push SDK's skip link stands in for a missing action.
        assertTrue(push.parseYYPushNotification(Intent().putExtra("payload", """{"pushId":35,"yypushskiplink":"$editLink"}""")))
        // A handled payload starts an activity whose action extra carries the push tag.
        assertEquals("$editLink&action_tag=push", shadowOf(app).nextStartedActivity.getStringExtra("action"))
    }

    @Test
    fun aMessageWithoutTitleIsNotNotified() {
        deliver(11, """{"pushId":36,"action":"$editLink"}""")
        waitFor("the arrival report") { statuses(36) == listOf(PushStatus.ACK.value()) }
        // The pause leaves time for a late notification or a further report before the checks
        // below.
        Thread.sleep(200)
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
        assertEquals(listOf(PushStatus.ACK.value()), statuses(36))
    }

    /**
     * Robolectric 4.18's own WallpaperManager shadow names a class of Android 16 (WallpaperDescription)
     * that SDK 35's android-all lacks; with this one the device has no wallpaper.
     */
    @Implements(WallpaperManager::class)
    class NoWallpaper {
        /**
         * With a null drawable the device has no wallpaper to show.
         */
        @Implementation
        fun getDrawable(): Drawable? = null
    }
}
