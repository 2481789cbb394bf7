package com.ai.fly.material.edit

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.MediaStore.Images.Media
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.biz.material.edit.MaterialLocalVideoEditFragment
import com.ai.fly.start.AppHost
import com.ai.fly.start.createProviders
import com.ai.fly.start.waitFor
import com.ai.material.videoeditor3.ui.UserInputFragment
import com.ai.material.videoeditor3.ui.component.InputMultiImageComponent
import com.bi.minivideo.main.camera.localvideo.FakeMediaProvider
import com.bi.minivideo.main.camera.localvideo.VideoLocalActivity
import com.bi.musicstore.MusicStoreTest
import com.bi.musicstore.music.ui.MusicStoreActivity
import com.bi.musicstore.music.ui.adapter.MusicFeaturedAdapter
import com.bi.musicstore.music.ui.MusicFeaturedFragment
import com.bi.musicstore.music.ui.MusicClipComponent
import com.mv.maker.R
import com.mv.maker.server.StandInServer
import com.yy.bi.videoeditor.ui.InputLyricActivity
import com.yy.bi.videoeditor.ui.VideoEditFragment
import com.yy.mobile.http.HostInterceptor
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
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import com.ai.material.videoeditor3.ui.VideoEditFragment as Editor

/** The editor's inputs other than a text and a picture, each from a template of the stand-in server that holds it. */
@RunWith(RobolectricTestRunner::class)
class EditorInputsTest {

    private val server = StandInServer.start(0).also { System.setProperty(HostInterceptor.SERVER_URL, it.url()) }
    private val app = RuntimeEnvironment.getApplication().also { createProviders(it) }.also { MusicStoreTest.online(it) }
    private val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    @After
    fun stop() {
        System.clearProperty(HostInterceptor.SERVER_URL)
        server.stop()
    }

    private class Opened(val edit: FragmentActivity, val host: MaterialLocalVideoEditFragment, val inputs: UserInputFragment) {
        val root: View get() = edit.window.decorView
        fun file(path: String) = File(host.inputResourceDir, path)
    }

    /** Opens the template by its link and downloads it, as a user does, until its inputs show. */
    private fun open(biId: String): Opened {
        val link = Uri.parse("vfly://fly.ai.com?r=web/unsupport&action=material/edit&bi_id=$biId")
        val edit = AppHost(app).follow(Intent(Intent.ACTION_VIEW, link).setComponent(launcher.component), 30, 3000).get() as FragmentActivity
        edit.findViewById<View>(R.id.submitLayout).performClick()
        val host = edit.supportFragmentManager.fragments.filterIsInstance<MaterialLocalVideoEditFragment>().single()
        fun inputs() = (host.videoEditFragment as? VideoEditFragment)?.childFragmentManager?.fragments?.filterIsInstance<Editor>()
            ?.singleOrNull()?.childFragmentManager?.findFragmentByTag("user_input_fragment") as? UserInputFragment
        waitFor("the inputs") { inputs()?.mInputComponentList?.isNotEmpty() == true }
        return Opened(edit, host, inputs()!!)
    }

    private fun views(root: View): Sequence<View> = sequence {
        yield(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(views(root.getChildAt(i)))
    }

    /** The next screen the editor started for a result, past the permission prompts the app asks for meanwhile. */
    private fun nextScreen(opened: Opened) = generateSequence { shadowOf(opened.edit).nextStartedActivityForResult }
        .firstOrNull { it.intent.action != "android.content.pm.action.REQUEST_PERMISSIONS" }

    private fun shown(root: View, text: String): View? = views(root).firstOrNull { it.isShown && (it as? TextView)?.text?.toString() == text }

    /** Taps once the editor's shared click throttle (and the store's double-tap guard) has let the last tap go. */
    private fun tap(view: View) = view.also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }.performClick()

    /** Taps the music input (showing [label]) and picks [name] in the store, its part as the store cuts it. */
    private fun pickMusic(opened: Opened, label: String, name: String) {
        tap(shown(opened.root, label)!!)
        val started = nextScreen(opened)!!
        val store = Robolectric.buildActivity(MusicStoreActivity::class.java, started.intent).setup().get()
        lateinit var featured: MusicFeaturedFragment
        fun list() = featured.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the featured list") {
            store.supportFragmentManager.fragments.filterIsInstance<MusicFeaturedFragment>().firstOrNull()
                ?.also { featured = it }?.let { (list().adapter as MusicFeaturedAdapter).data.isNotEmpty() } == true
        }
        fun row(): View {
            val adapter = list().adapter as MusicFeaturedAdapter
            return list().findViewHolderForAdapterPosition(adapter.headerLayoutCount + adapter.data.indexOfFirst { it.name == name })!!.itemView
        }
        tap(row())
        tap(row().findViewById(R.id.musicClip))
        lateinit var clip: MusicClipComponent
        waitFor("the downloaded music's clip dialog") {
            (featured.childFragmentManager.findFragmentByTag("MusicClipComponent") as? MusicClipComponent)?.also { clip = it }?.view != null
        }
        tap(clip.requireView().findViewById(R.id.actionBtn))
        waitFor("the store to close") { store.isFinishing }
        shadowOf(opened.edit).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(store).resultIntent)
    }

    /** A blue picture in the album "Camera" of the media store. */
    private fun addPhoto(name: String) {
        Robolectric.setupContentProvider(FakeMediaProvider::class.java, MediaStore.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val file = File(app.filesDir, "DCIM/$name").apply { parentFile!!.mkdirs() }
        val bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        app.contentResolver.insert(Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(Media.DISPLAY_NAME, name)
            put(Media.DATA, file.path)
            put(Media.BUCKET_DISPLAY_NAME, "Camera")
            put(Media.DATE_ADDED, System.currentTimeMillis() / 1000)
            put(Media.SIZE, file.length())
            put(Media.WIDTH, 120)
            put(Media.HEIGHT, 80)
            put(Media.MIME_TYPE, "image/png")
        })
    }

    /** Taps [input] and picks the album's picture in the picker it opens; several pictures are confirmed with Next. */
    private fun pickFromAlbum(opened: Opened, input: View, several: Boolean = false) {
        tap(input)
        val pick = nextScreen(opened)!!
        val picker = Robolectric.buildActivity(VideoLocalActivity::class.java, pick.intent).setup().get()
        val grid = picker.findViewById<RecyclerView>(com.bi.minivideo.main.R.id.album_grid)
        waitFor("the album") { grid.findViewHolderForAdapterPosition(0) != null }
        tap(grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(com.bi.minivideo.main.R.id.video_thumbnail))
        if (several) {
            tap(picker.findViewById(com.bi.minivideo.main.R.id.local_confirm_text))
        }
        waitFor("the picker's result") { picker.isFinishing }
        shadowOf(opened.edit).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
    }

    @Test
    fun aMusicOfTheStoreIsWrittenIntoTheTemplateWithItsLyricOrWithout() {
        val opened = open("mv1013")
        val song = opened.file("audio/song.mp3")
        val lyric = opened.file("audio/song.mp3.oflrc")
        // A music without lyric: the music handler writes it, and the template's lyric stays empty.
        pickMusic(opened, "Music", "Sunny Road")
        val served = javaClass.classLoader!!.getResourceAsStream("standin-data/files/music/sunny_road.mp3")!!.readBytes()
        waitFor("the music in the template") { song.readBytes().contentEquals(served) }
        assertEquals("[]", lyric.readText())
        // A music with a lyric: its lines, timed from the part's start, become the template's lyric.
        pickMusic(opened, "Sunny Road", "Morning Walk")
        waitFor("the lyric in the template") { lyric.readText().contains("Morning Walk 1") }
        assertTrue(lyric.readText().contains("Morning Walk 3"))
    }

    @Test
    fun theLyricInputsEditedLineIsWrittenIntoTheTemplate() {
        val opened = open("mv1013")
        tap(shown(opened.root, "Line 1")!!)
        val started = nextScreen(opened)!!
        val editor = Robolectric.buildActivity(InputLyricActivity::class.java, started.intent).setup().get()
        val rows = editor.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the lyric's lines") { rows.findViewHolderForAdapterPosition(2) != null }
        val first = rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<EditText>(R.id.value_et)
        first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        first.setText("Happy day")
        editor.findViewById<View>(R.id.rightBtn).performClick()
        shadowOf(opened.edit).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(editor).resultIntent)
        val lyric = opened.file("effect/lyric.json")
        waitFor("the edited lyric in the template") { lyric.readText().contains("Happy day") }
        assertTrue(lyric.readText().contains("Line 2"))
        assertFalse(lyric.readText().contains("Line 1"))
    }

    @Test
    fun theChosenEffectIsCopiedIntoTheTemplate() {
        val opened = open("mv1014")
        // The first choice shows until the user picks another.
        tap(shown(opened.root, "Snow")!!)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(listOf("Snow", "Stars"), (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() })
        dialog.listView.performItemClick(null, 1, 1)
        waitFor("the chosen effect in the template") { opened.file("effect/style.ofeffect").readText().contains("Stars") }
        assertTrue(shown(opened.root, "Stars") != null)
    }

    @Test
    fun severalPicturesFillThePicturesOfTheTemplate() {
        addPhoto("wall.png")
        val opened = open("mv1013")
        val template = opened.file("effect/photo1.png").readBytes()
        pickFromAlbum(opened, opened.inputs.mInputComponentList.filterIsInstance<InputMultiImageComponent>().single().getRootView()!!, true)
        // One picture picked for three: it fills each of them.
        waitFor("the pictures in the template") { (1..3).none { opened.file("effect/photo$it.png").readBytes().contentEquals(template) } }
    }
}
