package com.ai.fly.material.edit

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.biz.material.edit.MaterialEditResultActivity
import com.ai.fly.start.createProviders
import com.ai.fly.start.waitFor
import com.bi.basesdk.pojo.MaterialItem
import com.mv.maker.R
import com.mv.maker.server.StandInServer
import com.yy.mobile.http.HostInterceptor
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File

/** The result screen of a make, opened as the edit screen opens it: saving and sharing the result. */
@RunWith(RobolectricTestRunner::class)
class MaterialEditResultTest {

    /**
     * Port 0 lets the server take any free port, and the property is set before any screen is
     * built, so every request goes to this test's server.
     */
    private val server = StandInServer.start(0).also { System.setProperty(HostInterceptor.SERVER_URL, it.url()) }
    private val app = RuntimeEnvironment.getApplication().also { createProviders(it) }
    /**
     * The same item is used in every test, and its biId is what the share report is matched
     * against.
     */
    private val item = MaterialItem().apply { biId = "mv1001"; biName = "Birthday" }
    /**
     * A bare activity stands in for the edit screen; it is only the caller whose queued start
     * intent open reads.
     */
    private val editor = Robolectric.buildActivity(Activity::class.java).setup().get()

    init {
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
            "android.permission.READ_MEDIA_AUDIO")
        // FileProvider keeps the folders of the first app it served for the JVM; each test has its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @After
    fun stop() {
        // The property is cleared before the server stops, so no later test reaches a dead URL.
        System.clearProperty(HostInterceptor.SERVER_URL)
        server.stop()
    }

    /** A file of the made result, its name new in each test (the gallery remembers names). */
    private fun made(ext: String, bytes: ByteArray) = File(app.cacheDir, "made_${System.nanoTime()}.$ext").apply { writeBytes(bytes) }

    /** The result screen as the edit screen's [start] opens it. */
    private fun open(start: () -> Unit): MaterialEditResultActivity {
        start()
        // nextStartedActivity removes the intent from the queue, so each start call can open only
        // one screen. If the start launches nothing, this is null.
        val intent = shadowOf(editor).nextStartedActivity
        return Robolectric.buildActivity(MaterialEditResultActivity::class.java, intent).setup().get()
    }

    /** The folder and the bytes of the gallery's entry named [name] in [collection]. */
    private fun inGallery(collection: Uri, name: String): Pair<String, ByteArray> {
        val columns = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.RELATIVE_PATH)
        // The name is matched through a bound argument. Because made gives each test a new name,
        // the first row is the entry this test saved. Column 0 is the id and column 1 the folder.
        app.contentResolver.query(collection, columns, MediaStore.MediaColumns.DISPLAY_NAME + "=?", arrayOf(name), null)!!.use {
            assertTrue("$name is in the gallery", it.moveToFirst())
            // The row's id appended to the collection gives the entry's own URI, for example
            // .../media/7, which is then read for its bytes.
            val uri = Uri.withAppendedPath(collection, it.getLong(0).toString())
            return it.getString(1) to app.contentResolver.openInputStream(uri)!!.use { input -> input.readBytes() }
        }
    }

    private fun tapShare(result: Activity, position: Int) {
        val row = result.findViewById<RecyclerView>(R.id.shareRv)
        // Only a holder the list has laid out is found, so the position must be visible or the !!
        // throws.
        row.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun anImageResultIsSavedToTheGalleryAndSharedToAnInstalledInstagramByItsContentUri() {
        val png = made("png", ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray())
        val result = open { MaterialEditResultActivity.startImageResult(editor, item, png.path) }
        // The gallery is checked right after open, so the save happens while the screen sets up.
        val (folder, bytes) = inGallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, png.name)
        assertEquals("Pictures/android_ten_media", folder)
        assertArrayEquals(png.readBytes(), bytes)

        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.instagram.android" })
        tapShare(result, 0)
        val share = shadowOf(result).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("com.instagram.android", share.`package`)
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://com.mv.maker.fileprovider/cache/${png.name}", uri.toString())
        // Other flags may be set too, so only the read-grant bit is compared.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, share.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The report reaches the server asynchronously, so the test polls until one carries
        // exactly these params.
        waitFor("the share report") {
            server.reports().any { it["params"] == mapOf("bi_id" to "mv1001", "share_area" to "Instagram") }
        }
    }

    @Test
    fun aShareTargetThatIsNotInstalledGetsNothingAndTheUserIsTold() {
        val result = open { MaterialEditResultActivity.startImageResult(editor, item, made("png", ByteArray(8)).path) }
        // Position 1 is a WhatsApp target, and no such package was installed, so a toast appears
        // and nothing starts.
        tapShare(result, 1)
        assertEquals(app.getString(R.string.str_whatsapp_is_not_installed), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(result).nextStartedActivity)
    }

    @Test
    fun aVideoResultIsSavedAndInstagramGetsItsWatermarkedCopy() {
        val video = made("mp4", ByteArray(64) { it.toByte() })
        val result = open { MaterialEditResultActivity.startVideoResult(editor, item, video.path, null, null, null, 3) }
        assertArrayEquals(video.readBytes(), inGallery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video.name).second)

        // Instagram gets a blurred, watermarked copy, which the video SDK's stand-in writes unchanged.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.instagram.android" })
        tapShare(result, 0)
        // The watermarked copy is written before the share intent is queued. Peek waits without
        // consuming it, so the next line can still take it.
        waitFor("the share") { shadowOf(result).peekNextStartedActivity() != null }
        assertTrue(File(app.cacheDir, "effect/SodaInsBlurEffect/effect0.ofeffect").exists())
        val share = shadowOf(result).nextStartedActivity
        assertEquals("com.instagram.android", share.`package`)
        assertTrue(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.toString().endsWith("/ins_${video.name}"))
        assertArrayEquals(video.readBytes(), File(video.parentFile, "ins_${video.name}").readBytes())
    }

    @Test
    fun postingAVideoUploadsItAndTheServerAsksForASignIn() {
        val video = made("mp4", ByteArray(64))
        val result = open { MaterialEditResultActivity.startVideoResult(editor, item, video.path, null, null, null, 3) }
        result.findViewById<View>(R.id.postTv).performClick()
        waitFor("the post's answer") {
            ShadowToast.getTextOfLatestToast() == app.getString(R.string.post_video_failed_no_login)
        }
        // count is used rather than any, so a second upload of the same file also fails the test.
        assertEquals(1, server.reports().count { it["api"] == "upload" && it["name"].toString().endsWith(video.name) })
    }
}
