/*
 * Runs the image editor end to end with native graphics. A StandInServer supplies the backgrounds
 * and stickers, the service's jump starts the editor, and pickPhoto answers the picker with a PNG
 * it generates. The tests then tap tabs and stickers and read the exported file. The server URL is
 * set before providers are created and the image permission is granted in init; @After clears the
 * property and stops the server. Helpers find views by walking the view tree, and most steps go
 * through waitFor because loading, segmentation and export finish later.
 */
package com.dralavo.davinci

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.material.edit.MaterialEditService
import com.ai.fly.start.createProviders
import com.ai.fly.start.waitFor
import com.ai.fly.utils.AdInitHelper
import com.dralavo.davinci.editor.layers.BaseLayer2
import com.dralavo.davinci.editor.layers.SegmentLayer
import com.dralavo.davinci.editor.module.bean.LockType
import com.dralavo.davinci.widget.DavinciView
import com.mv.maker.R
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tv.athena.core.axis.Axis
import java.io.File
import java.time.Duration

/**
 * The image editor opened as the app opens it (MaterialEditService.jumpToMagicPic), a photo handed
 * back by the picker: its portrait (found by the Venus engine stand-in) goes on the canvas, the stand-in
 * server's backgrounds and stickers fill the panels, and Done exports the composed picture.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DavinciEditorTest {

    private val server = StandInServer.start(0).also { System.setProperty(HostInterceptor.SERVER_URL, it.url()) }
    private val app = RuntimeEnvironment.getApplication().also { createProviders(it) }
    /**
     * The export folder the tests list; each test expects exactly one file to appear in it.
     */
    private val exports = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "davinci")

    init {
        // Granted when the instance is built, so the permission is held before openEditor runs.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES")
    }

    @After
    fun stop() {
        System.clearProperty(HostInterceptor.SERVER_URL)
        server.stop()
    }

    private lateinit var editor: DavinciEditorActivity

    /**
     * Looked up on every access, because the fragment exists only after openEditor.
     */
    private val editorPage get() = editor.supportFragmentManager.findFragmentByTag("editor_fragment_tag")!!.requireView()
    private val canvas get() = editorPage.findViewById<DavinciView>(R.id.davinciView)
    /**
     * Every normal layer except the portrait's SegmentLayer counts as a sticker.
     */
    private fun stickers(): List<BaseLayer2> = canvas.allNormalLayer.filter { it !is SegmentLayer }

    private fun openEditor() {
        Axis.getService(MaterialEditService::class.java)!!.jumpToMagicPic(app)
        // The jump is recorded on the application's shadow rather than launched, and the editor is
        // built from that recorded intent.
        editor = Robolectric.buildActivity(DavinciEditorActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitFor("the editor") { editor.supportFragmentManager.findFragmentByTag("editor_fragment_tag")?.view != null }
    }

    /**
     * Taps "add a portrait" and answers the picker it opens with a teal photo, a white one with a teal
     * portrait in its middle when [portrait].
     */
    private fun pickPhoto(portrait: Boolean = true) {
        val photo = File(app.cacheDir, "photo.png")
        // A 120x160 picture. With a portrait it is white with a 60x80 teal block at x 30–89 and y
        // 40–119, centred at (60, 80). Without one, it is teal all over.
        val picture = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).apply { eraseColor(if (portrait) Color.WHITE else TEAL) }
        if (portrait) for (y in 40 until 120) for (x in 30 until 90) picture.setPixel(x, y, TEAL)
        photo.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        editorPage.findViewById<View>(R.id.replaceSegmentBtn).performClick()
        var pick: Intent? = null
        waitFor("the picker") {
            // generateSequence drains every recorded start until none is left, keeping the
            // GET_CONTENT one; any other starts are dropped.
            generateSequence { shadowOf(editor).nextStartedActivityForResult }.forEach {
                if (it.intent.action == Intent.ACTION_GET_CONTENT) pick = it.intent
            }
            pick != null
        }
        // Answers that picker with the photo file's Uri as the result data.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
    }

    private fun addPortrait() {
        pickPhoto()
        waitFor("the portrait on the canvas") { canvas.allNormalLayer.any { it is SegmentLayer } }
    }

    /** The texts of the views with id under view, shown or not. */
    private fun texts(view: View, id: Int): List<String> = when {
        view.id == id && view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it), id) }
        else -> emptyList()
    }

    private fun tapTab(position: Int) {
        // The TabLayout's first child holds the tab views, so clicking one of its children selects
        // that tab.
        val tabs = editor.findViewById<ViewGroup>(R.id.segmentTabLayout).getChildAt(0) as ViewGroup
        tabs.getChildAt(position).performClick()
    }

    /** Taps the sticker named title in the sticker panel. */
    private fun tapSticker(title: String) {
        var item: View? = null
        waitFor("the sticker $title") {
            // An item matches only when the stickerTv texts inside it are exactly the single
            // title.
            item = items(editorPage.findViewById(R.id.editPanelLayout)).firstOrNull { texts(it, R.id.stickerTv) == listOf(title) }
            item != null
        }
        item!!.performClick()
    }

    private fun items(view: View): List<View> = when {
        // Only the children currently laid out in each RecyclerView are returned, so items
        // scrolled out of view are not found.
        view is RecyclerView -> (0 until view.childCount).map { view.getChildAt(it) }
        view is ViewGroup -> (0 until view.childCount).flatMap { items(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun thePortraitOfAPickedPhotoTakesAStickerAndDoneExportsTheComposedPicture() {
        openEditor()
        addPortrait()
        // Once a portrait is on the canvas, the edit panel and the tabs show; without a portrait,
        // the panel stays INVISIBLE.
        assertEquals(View.VISIBLE, editorPage.findViewById<View>(R.id.editPanelLayout).visibility)
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.segmentTabLayout).visibility)
        waitFor("the stand-in's backgrounds") {
            texts(editorPage, R.id.bgTv).containsAll(listOf("Blue", "Green", "Gold"))
        }

        tapTab(2)
        tapSticker("Heart")
        waitFor("the sticker on the canvas") { stickers().isNotEmpty() }
        val portrait = canvas.allNormalLayer.first { it is SegmentLayer }
        val heart = stickers().single()

        editorPage.findViewById<View>(R.id.doneBtn).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) // the editor waits for its loading dialog to show
        var exported: Bitmap? = null
        // The picture is written in place: it is read once it is whole.
        waitFor("the exported picture") {
            exported = exports.listFiles()?.singleOrNull()?.let { BitmapFactory.decodeFile(it.path) }
            exported != null && ShadowDialog.getLatestDialog()?.isShowing == true
        }
        val png = exported!!
        // The export has the canvas's width.
        assertEquals(canvas.width, png.width)
        // The sticker's offset, truncated to whole pixels, must fall on the heart's colour in the
        // export.
        assertEquals(HEART, png.getPixel(heart.offsetX.toInt(), heart.offsetY.toInt()))
        assertEquals(TEAL, png.getPixel(portrait.offsetX.toInt() - 25, portrait.offsetY.toInt() - 35))
        // The corner pixel's alpha is 0, so nothing is painted there.
        assertEquals(0, Color.alpha(png.getPixel(2, 2)))
    }

    @Test
    fun anAdLockedStickerIsExportedAfterTheRewardedAd() {
        AdInitHelper.init(app) // as the launch screen does at the app's start
        openEditor()
        addPortrait()
        tapTab(2)
        tapSticker("Crown")
        waitFor("the crown on the canvas") { stickers().isNotEmpty() }
        // The crown's bundle holds the AD_LOCK requirement under the lock type's name.
        assertEquals(LockType.AD_LOCK.biRequired, stickers().single().bundle.getInt(LockType.AD_LOCK.name))

        editorPage.findViewById<View>(R.id.doneBtn).performClick()
        // Lets the dialog opened by Done appear before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle()
        // "Watch an ad": the ad stand-in plays its rewarded video, whose reward goes on to the export.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ad).performClick()
        waitFor("the exported picture") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // the editor waits for its loading dialog to show
            exports.listFiles()?.singleOrNull()?.let { BitmapFactory.decodeFile(it.path) } != null
        }
    }

    @Test
    fun aPhotoWithoutAPortraitStaysOffTheCanvasAndTheUserIsTold() {
        openEditor()
        pickPhoto(portrait = false)
        waitFor("the segmentation's failure") {
            // An all-teal photo has no white around any figure, and the expected outcome is the
            // mask failure toast.
            ShadowToast.getTextOfLatestToast() == app.getString(R.string.de_failed_to_generate_mask)
        }
        // No layer is added when segmentation fails.
        assertTrue(canvas.allNormalLayer.isEmpty())
        assertEquals(View.INVISIBLE, editorPage.findViewById<View>(R.id.editPanelLayout).visibility)
    }

    companion object {
        /**
         * getPixel comparisons are exact, so these colours must appear unblended in the export.
         */
        private val TEAL = Color.rgb(0x00, 0x80, 0x80)
        private val HEART = Color.rgb(0xE0, 0x20, 0x30)
    }
}
