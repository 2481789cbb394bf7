/*
 * Checks pieces of the start path one at a time instead of through a whole launch. It covers how
 * DeepLinkParser sorts intents and URL strings, whether NativeLibraryLoader finds and loads each
 * library inside the APK, how PrivacyDialog reports its buttons, and what LaunchIntentHelper
 * reports through StatisticsManager. The native-library test points applicationInfo.sourceDir at a
 * temporary zip and restores it in finally. The statistics test advances the main looper's clock
 * by hand so that delayed reports run inside the test.
 */
package com.ai.fly.start

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.content.Context
import android.os.Build
import android.os.Looper
import android.widget.TextView
import com.ai.fly.base.statistic.FirebaseEventReporter
import com.ai.fly.biz.main.viewmodel.LaunchIntentHelper
import com.ai.fly.biz.main.DeepLinkParser
import com.ai.fly.biz.widget.PrivacyDialog
import com.ai.fly.utils.NativeLibraryLoader
import com.mv.maker.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import statistics.EventReporter
import statistics.StatisticsManager
import java.time.Duration
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Starts no server and makes no createProviders call.
 */
@RunWith(RobolectricTestRunner::class)
class StartPathTest {

    @Test
    fun deepLinksShareLinksAndAppLinksAreToldApart() {
        val deep = "vfly://fly.ai.com?r=web/unsupport&action=material/edit&bi_id=42"
        // A vfly URI with an action parameter counts as a deep link both when it comes in an
        // intent and as a bare Uri.
        assertTrue(DeepLinkParser.hasDeepLinkIntent(Intent(Intent.ACTION_VIEW, Uri.parse(deep))))
        assertTrue(DeepLinkParser.instance.isDeepLinkUri(Uri.parse(deep)))
        // An ACTION_MAIN intent with no data is not a deep link.
        assertFalse(DeepLinkParser.hasDeepLinkIntent(Intent(Intent.ACTION_MAIN)))
        // An afshare link is a share link, while a vfly deep link is not.
        assertTrue(DeepLinkParser.isShareLink("afshare://app.example?action=main/main"))
        assertFalse(DeepLinkParser.isShareLink(deep))
        // App links are https URLs on app.example. The same path on another host is refused, and a
        // null URL returns false.
        assertTrue(DeepLinkParser.isAppLinkUrl("https://app.example/open?action=home/category&type=1"))
        assertFalse(DeepLinkParser.isAppLinkUrl("https://elsewhere.example/open?action=main/main"))
        assertFalse(DeepLinkParser.isAppLinkUrl(null))
    }

    @Test
    fun installCheckLoadsEveryLibraryTheApkShips() {
        val app = RuntimeEnvironment.getApplication()
        // This build ships no native library, so the install counts as whole.
        assertTrue(NativeLibraryLoader.isNativeLibraryAvailable(app))
        // An APK whose lib/<abi>/ holds a library that cannot be loaded fails the check.
        val apk = File.createTempFile("broken", ".apk")
        ZipOutputStream(apk.outputStream()).use {
            // The entry is placed under the first supported ABI, and shippedLibraries reports it
            // by its bare name, without the lib prefix or the .so suffix.
            it.putNextEntry(ZipEntry("lib/${Build.SUPPORTED_ABIS[0]}/libmissing_codec.so"))
            // Eight bytes that do not form a loadable library, so loading this entry fails.
            it.write(ByteArray(8))
            it.closeEntry()
        }
        // sourceDir is application state shared with later tests, so the real APK path is saved
        // and restored in finally.
        val saved = app.applicationInfo.sourceDir
        try {
            app.applicationInfo.sourceDir = apk.path
            assertEquals(listOf("missing_codec"), NativeLibraryLoader.shippedLibraries(app))
            assertFalse(NativeLibraryLoader.isNativeLibraryAvailable(app))
        } finally {
            app.applicationInfo.sourceDir = saved
        }
    }

    @Test
    fun privacyDialogReportsItsButtons() {
        // A plain set-up Activity is enough to host the dialog.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = PrivacyDialog(activity)
        val clicks = ArrayList<Int>()
        // The listener receives the DialogInterface button constants, and the list keeps them in
        // the order clicked.
        dialog.setBtnClickListener { _, which -> clicks.add(which) }
        dialog.show()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        val warn = dialog.findViewById<TextView>(R.id.tvWarn).text.toString()
        assertFalse(warn.contains("[") || warn.contains("{"))
        dialog.findViewById<TextView>(R.id.positiveTv).performClick()
        dialog.findViewById<TextView>(R.id.negativeTv).performClick()
        // Both clicks reach the listener, positive first and then negative.
        assertEquals(listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), clicks)
    }

    @Test
    fun appReportsEventsToFirebase() {
        // A FirebaseEventReporter is already registered with the manager before the test does
        // anything.
        assertNotNull(StatisticsManager.getInstance().getReporter(FirebaseEventReporter::class.java))
        // Sending an event through the manager must complete without throwing.
        StatisticsManager.getInstance().onEvent("StartPathTest")
    }

    @Test
    fun launchOfASharedImageReportsTheDayOnce() {
        // Records the key and parameter map of every onEventWithParams call. The reporter's other
        // callbacks do nothing.
        val events = ArrayList<Pair<String, Map<String, String>>>()
        StatisticsManager.getInstance().addReporter(RuntimeEnvironment.getApplication(), object : EventReporter {
            override fun onEvent(key: String) {}
            override fun onEventWithContent(key: String, content: String) {}
            override fun onEventWithParams(key: String, content: String, eventMap: HashMap<String, String>) {
                events.add(key to eventMap)
            }
            override fun logEventWithContent(context: Context, key: String, content: String) {}
            override fun onAttach(context: Context) {}
            override fun onDetach(context: Context) {}
        })
        // A shared JPEG arrives as ACTION_SEND with EXTRA_STREAM.
        val share = Intent(Intent.ACTION_SEND).setType("image/jpeg")
            .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/7"))
        // The main screen records its launch; the day's report follows 2 s later.
        LaunchIntentHelper.recordLaunch(share)
        // The main looper runs delayed tasks only when advanced, and 3 s covers the 2 s delay
        // before the report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // single() fails on none or on duplicates, so each event was reported exactly once.
        assertEquals(mapOf("key1" to "2"), events.single { it.first == "10001" }.second)
        assertEquals("No", events.single { it.first == "ReportPushDAUEvent" }.second["hasPushTag"])
        // A second launch on the same day reports nothing.
        LaunchIntentHelper.recordLaunch(share)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The count is still the two events from the first launch.
        assertEquals(2, events.size)
    }
}
