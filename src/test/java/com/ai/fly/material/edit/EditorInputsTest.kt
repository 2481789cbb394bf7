package com.ai.fly.material.edit

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.provider.MediaStore.Images.Media
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ai.fly.biz.material.edit.MaterialEditResultActivity
import com.ai.fly.biz.material.edit.MaterialLocalVideoEditFragment
import com.ai.fly.start.AppHost
import com.ai.fly.start.createProviders
import com.ai.fly.start.waitFor
import com.ai.material.videoeditor3.ui.UserInputFragment
import com.ai.material.videoeditor3.ui.component.InputImageComponent
import com.ai.material.videoeditor3.ui.component.InputMultiImageComponent
import com.theartofdev.edmodo.cropper.CropImageView
import com.ai.fly.pay.inapp.subscribe.material.MaterialSubPayActivity
import com.ai.fly.settings.FeedbackActivity
import com.ai.material.videoeditor3.ui.component.InputMultiVideoComponent
import com.ai.material.videoeditor3.ui.component.InputVideoExComponent
import com.ai.material.videoeditor3.ui.playerview.VideoPlayerFragment
import com.bi.minivideo.main.camera.localvideo.FakeMediaProvider
import com.bi.minivideo.main.camera.localvideo.VideoCropActivity
import com.dralavo.mediaprocessing.ThirdpartyAndAlbumActivity
import com.bi.minivideo.main.camera.localvideo.VideoLocalActivity
import com.bi.musicstore.MusicStoreTest
import com.bi.musicstore.music.ui.MusicStoreActivity
import com.bi.musicstore.music.ui.adapter.MusicFeaturedAdapter
import com.bi.musicstore.music.ui.MusicFeaturedFragment
import com.bi.musicstore.music.ui.MusicClipComponent
import com.mv.maker.R
import com.mv.maker.server.StandInServer
import com.yy.bi.videoeditor.record.EffectRecordActivity
import com.yy.bi.videoeditor.record.EffectRecordData
import com.yy.bi.videoeditor.ui.InputLyricActivity
import com.yy.bi.videoeditor.ui.InputStringActivity
import com.yy.bi.videoeditor.ui.VideoEditFragment
import com.yy.bi.videoeditor.utils.ClickThrottle
import com.yy.bimodule.resourceselector.resource.ResourceSelector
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.time.Duration
import com.ai.material.videoeditor3.ui.VideoEditFragment as Editor

/** The editor's inputs other than a text and a picture, each from a template of the stand-in server that holds it. */
@RunWith(RobolectricTestRunner::class)
class EditorInputsTest {

    private val server = StandInServer.start(0).also { System.setProperty(HostInterceptor.SERVER_URL, it.url()) }
    private val app = RuntimeEnvironment.getApplication().also { createProviders(it) }.also { MusicStoreTest.online(it) }
    private val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    init {
        // The editor's tap throttle keeps an earlier test's last tap, whose clock ran past this test's new one.
        ClickThrottle::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
    }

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
        // The screens an earlier template started are not this one's.
        shadowOf(app).clearNextStartedActivities()
        val edit = AppHost(app).follow(Intent(Intent.ACTION_VIEW, link).setComponent(launcher.component), 30, 3000).get() as FragmentActivity
        edit.findViewById<View>(R.id.submitLayout).performClick()
        val host = edit.supportFragmentManager.fragments.filterIsInstance<MaterialLocalVideoEditFragment>().single()
        fun inputs() = (host.videoEditFragment as? VideoEditFragment)?.childFragmentManager?.fragments?.filterIsInstance<Editor>()
            ?.singleOrNull()?.childFragmentManager?.findFragmentByTag("user_input_fragment") as? UserInputFragment
        waitFor("the inputs") { inputs()?.mInputComponentList?.isNotEmpty() == true }
        shadowOf(app).clearNextStartedActivities()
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

    /** Taps the music input (showing [label]) and opens the store it starts, until its featured list shows. */
    private fun openStore(opened: Opened, label: String): Triple<Intent, ActivityController<MusicStoreActivity>, MusicFeaturedFragment> {
        tap(shown(opened.root, label)!!)
        val started = nextScreen(opened)!!
        val screen = Robolectric.buildActivity(MusicStoreActivity::class.java, started.intent).setup()
        lateinit var featured: MusicFeaturedFragment
        waitFor("the featured list") {
            screen.get().supportFragmentManager.fragments.filterIsInstance<MusicFeaturedFragment>().firstOrNull()
                ?.also { featured = it }?.let { (list(it).adapter as MusicFeaturedAdapter).data.isNotEmpty() } == true
        }
        return Triple(started.intent, screen, featured)
    }

    private fun list(featured: MusicFeaturedFragment) = featured.requireView().findViewById<RecyclerView>(R.id.recyclerView)

    /** The featured list's row of the music [name]. */
    private fun row(featured: MusicFeaturedFragment, name: String): View {
        val adapter = list(featured).adapter as MusicFeaturedAdapter
        return list(featured).findViewHolderForAdapterPosition(adapter.headerLayoutCount + adapter.data.indexOfFirst { it.name == name })!!.itemView
    }

    /** Taps the music input (showing [label]) and picks [name] in the store, its part as the store cuts it. */
    private fun pickMusic(opened: Opened, label: String, name: String) {
        val (intent, screen, featured) = openStore(opened, label)
        val store = screen.get()
        fun row() = row(featured, name)
        tap(row())
        tap(row().findViewById(R.id.musicClip))
        lateinit var clip: MusicClipComponent
        try {
            waitFor("the downloaded music's clip dialog") {
                (featured.childFragmentManager.findFragmentByTag("MusicClipComponent") as? MusicClipComponent)?.also { clip = it }?.view != null
            }
        } catch (e: AssertionError) {
            // What the store's message handlers swallowed tells why the dialog did not come.
            val item = (list(featured).adapter as MusicFeaturedAdapter).data.first { it.name == name }
            throw AssertionError("${e.message} (download ${item.state}, play ${item.playState}; " +
                ShadowLog.getLogs().filter { it.type >= Log.WARN }.joinToString { "${it.tag}: ${it.msg} ${it.throwable?.cause ?: it.throwable}" } + ")")
        }
        tap(clip.requireView().findViewById(R.id.actionBtn))
        waitFor("the store to close") { store.isFinishing }
        shadowOf(opened.edit).receiveResult(intent, Activity.RESULT_OK, shadowOf(store).resultIntent)
        // A finished screen is destroyed, as Android does: its list leaves the message bus.
        screen.pause().stop().destroy()
    }

    /** A video in the media store: its bytes only, which the engine stand-ins copy and do not decode. */
    private fun addVideo(name: String, bytes: ByteArray): Uri {
        val file = File(app.filesDir, "DCIM/$name").apply { parentFile!!.mkdirs(); writeBytes(bytes) }
        return app.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Video.Media.DISPLAY_NAME, name)
            put(MediaStore.Video.Media.DATA, file.path)
            put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        })!!
    }

    /** A blue picture in the album "Camera" of the media store, with a yellow square in its centre as a [face]. */
    private fun addPhoto(name: String, face: Boolean = false) {
        Robolectric.setupContentProvider(FakeMediaProvider::class.java, MediaStore.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val file = File(app.filesDir, "DCIM/$name").apply { parentFile!!.mkdirs() }
        val bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        if (face) for (x in 50 until 70) for (y in 30 until 50) bitmap.setPixel(x, y, Color.YELLOW)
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

    /**
     * Taps [input] and picks the album's picture in the picker it opens, once the picks it shows are taken back when
     * [takeBack]; several pictures are confirmed with Next.
     */
    private fun pickFromAlbum(opened: Opened, input: View, several: Boolean = false, takeBack: Boolean = false): Activity {
        tap(input)
        val pick = nextScreen(opened)!!
        val picker = Robolectric.buildActivity(VideoLocalActivity::class.java, pick.intent).setup().get()
        val grid = picker.findViewById<RecyclerView>(com.bi.minivideo.main.R.id.album_grid)
        waitFor("the album") { grid.findViewHolderForAdapterPosition(0) != null }
        val strip = picker.findViewById<RecyclerView>(com.bi.minivideo.main.R.id.local_selected_recyclerview)
        if (takeBack) repeat(strip.adapter!!.itemCount) {
            tap(strip.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(com.bi.minivideo.main.R.id.select_del))
        }
        tap(grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(com.bi.minivideo.main.R.id.video_thumbnail))
        if (several) {
            tap(picker.findViewById(com.bi.minivideo.main.R.id.local_confirm_text))
        }
        waitFor("the picker's result") { picker.isFinishing }
        shadowOf(opened.edit).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        return picker
    }

    /** Picks the album's picture for the picture input [id] and crops it as its cropper (with or without a mask) offers it. */
    private fun pickPicture(opened: Opened, id: String): InputImageComponent {
        val input = opened.inputs.mInputComponentList.filterIsInstance<InputImageComponent>().single { it.inputBean.id == id }
        pickFromAlbum(opened, input.getRootView()!!)
        val crop = nextScreen(opened)!!
        @Suppress("UNCHECKED_CAST")
        val cropper = Robolectric.buildActivity(Class.forName(crop.intent.component!!.className) as Class<Activity>, crop.intent).setup().get()
        val image = cropper.findViewById<CropImageView>(R.id.cropImageView)
        waitFor("the picture in the cropper") { image.croppedImage != null }
        tap(cropper.findViewById(R.id.ve_image_crop_done))
        waitFor("the cropped picture") { cropper.isFinishing }
        shadowOf(opened.edit).receiveResult(crop.intent, Activity.RESULT_OK, null)
        return input
    }

    @Test
    fun aMusicOfTheStoreWithoutLyricIsWrittenIntoTheTemplateWithAnEmptyLyric() {
        val opened = open("mv1013")
        pickMusic(opened, "Music", "Sunny Road")
        val served = javaClass.classLoader!!.getResourceAsStream("standin-data/files/music/sunny_road.mp3")!!.readBytes()
        waitFor("the music in the template") { opened.file("audio/song.mp3").readBytes().contentEquals(served) }
        assertEquals("[]", opened.file("audio/song.mp3.oflrc").readText())
    }

    @Test
    fun aMusicOfTheStoreWithALyricWritesItsLinesIntoTheTemplate() {
        val opened = open("mv1013")
        val lyric = opened.file("audio/song.mp3.oflrc")
        // Its lines, timed from the part's start, become the template's lyric.
        pickMusic(opened, "Music", "Morning Walk")
        waitFor("the lyric in the template") { lyric.readText().contains("Morning Walk 1") }
        assertTrue(lyric.readText().contains("Morning Walk 3"))
    }

    @Test
    fun theStoresVideoToMusicTakesAPickedVideosCutAfterTheRewardedAd() {
        Robolectric.setupContentProvider(FakeMediaProvider::class.java, MediaStore.AUTHORITY)
        val bytes = ByteArray(64) { it.toByte() }
        val video = addVideo("talk.mp4", bytes)
        // Started from the launcher first: a link alone goes on before StartActivity sets up the ads.
        AppHost(app).follow(launcher, 30, 3000)
        val opened = open("mv1013")
        val (intent, screen, _) = openStore(opened, "Music")
        val store = screen.get()
        store.findViewById<ViewPager>(R.id.viewPager).currentItem = 0
        // The Local tab's "Extract music from a video": the rewarded ad plays, its reward opens the system's video picker.
        tap(shown(store.window.decorView, app.getString(R.string.music_store_video_to_music))!!)
        lateinit var pick: ShadowActivity.IntentForResult
        waitFor("the video picker") { shadowOf(store).nextStartedActivityForResult?.also { pick = it } != null }
        assertEquals(925, pick.requestCode)
        shadowOf(store).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(video))
        val crop = shadowOf(store).nextStartedActivityForResult
        assertEquals(1224, crop.requestCode)
        val cropper = Robolectric.buildActivity(VideoCropActivity::class.java, crop.intent).setup().get()
        waitFor("the cut") { cropper.isFinishing }
        shadowOf(store).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).resultIntent)
        // The audio taken from the cut (a WAV, not the cut video) ends the store, and the Music
        // input writes it into the template.
        waitFor("the store to close") { store.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(store).resultCode)
        shadowOf(opened.edit).receiveResult(intent, Activity.RESULT_OK, shadowOf(store).resultIntent)
        screen.pause().stop().destroy()
        waitFor("the music in the template") {
            String(opened.file("audio/song.mp3").readBytes().copyOf(12), Charsets.US_ASCII).let { it.startsWith("RIFF") && it.endsWith("WAVE") }
        }
    }

    @Test
    fun aSongsReportOpensTheFeedbackScreenWithItsId() {
        val (_, screen, featured) = openStore(open("mv1013"), "Music")
        // A tapped song plays and shows its report button.
        tap(row(featured, "Sunny Road"))
        tap(row(featured, "Sunny Road").findViewById(R.id.reportIv))
        val feedback = shadowOf(screen.get()).nextStartedActivity
        assertEquals("musicId:5002", feedback.getStringExtra("material_id"))
        assertFalse(Robolectric.buildActivity(FeedbackActivity::class.java, feedback).setup().get().isFinishing)
        screen.pause().stop().destroy()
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
    fun anAdLockedInputOpensItsTextEditorAfterTheRewardedAd() {
        // Started from the launcher first: a link alone goes on before StartActivity sets up the ads.
        AppHost(app).follow(launcher, 30, 3000)
        val opened = open("mv1018")
        tap(shown(opened.root, app.getString(R.string.watch_ad_unlock))!!)
        // The ad stand-in plays its rewarded video at once: its reward opens the text editor a moment after it closes.
        waitFor("the text editor") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            generateSequence { shadowOf(opened.edit).nextStartedActivityForResult }
                .any { it.intent.component?.className == InputStringActivity::class.java.name }
        }
        // Leaving the editor takes its ad locks out of the editor's app-wide slots.
        opened.edit.supportFragmentManager.beginTransaction().remove(opened.host).commitNow()
    }

    @Test
    fun theServerStyledPicturesAreWrittenIntoTheTemplate() {
        addPhoto("me.png")
        val opened = open("mv1015")
        val template = opened.file("effect/oil_out.png").readBytes()
        // The server's answers are the uploaded picture, written where the style and the AI's output name it.
        for ((id, picked, styled) in listOf(Triple("oil", "oil_in", "oil_out"), Triple("cartoon", "cartoon_in", "cartoon_out"))) {
            val input = pickPicture(opened, id)
            waitFor("the picked picture") { input.imageUri != null }
            val file = opened.file("effect/$picked.png")
            waitFor("the server's $styled in the template") {
                opened.file("effect/$styled.png").let { it.exists() && it.readBytes().contentEquals(file.readBytes()) }
            }
            waitFor("the input's handlers to end") { opened.inputs.progressDialog?.isShowing() == false }
            assertFalse(file.readBytes().contentEquals(template))
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPictureThatNeedsAFaceGetsTheFacesLandmarks() {
        addPhoto("me.png", face = true)
        val opened = open("mv1015")
        // The face detector's stand-in finds a face, so the picker's pick goes on to the cropper.
        pickPicture(opened, "face")
        waitFor("the face's landmarks in the template") { opened.file("effect/face.landmark").exists() }
    }

    @Test
    fun aProfilePhotoInputOffersAnotherAppsPhotoOrTheAlbum() {
        val opened = open("mv1015")
        tap(opened.inputs.mInputComponentList.filterIsInstance<InputImageComponent>().single { it.inputBean.id == "avatar" }.getRootView()!!)
        assertEquals(ThirdpartyAndAlbumActivity::class.java.name, nextScreen(opened)!!.intent.component?.className)
    }

    @Test
    fun theCameraInputsTakeIsWrittenIntoTheTemplate() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val opened = open("mv1017")
        tap(shown(opened.root, "Camera")!!)
        val screen = nextScreen(opened)!!
        val record = Robolectric.buildActivity(EffectRecordActivity::class.java, screen.intent).setup().get()
        // A tap records the template's 3 s take, then the record screen hands it back.
        tap(record.findViewById(R.id.effect_record_button))
        waitFor("the take") { record.isFinishing }
        val result = shadowOf(record).resultIntent
        val take = (result.getSerializableExtra("recode_data") as EffectRecordData).videoList!!.single()
        shadowOf(opened.edit).receiveResult(screen.intent, shadowOf(record).resultCode, result)
        waitFor("the take in the template") { opened.file("effect/take.mp4").readBytes().contentEquals(File(take).readBytes()) }
    }

    @Test
    fun makeShowsTheTemplatesLock() {
        // The subscribe lock opens its pay screen (nobody is a member); the comment and app-install locks ask in a dialog.
        for ((biId, shows) in listOf("mv1015" to MaterialSubPayActivity::class.java.name,
                "mv1016" to app.getString(R.string.commopt_comment_lock_title), "mv1017" to "Get Funny Stickers")) {
            val opened = open(biId)
            tap(opened.edit.findViewById(R.id.submitLayout))
            waitFor("the lock of $biId") {
                ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { AppHost.texts(it.window!!.decorView).contains(shows) } == true ||
                    shadowOf(opened.edit).peekNextStartedActivityForResult()?.intent?.component?.className == shows
            }
            opened.edit.finish()
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theSegmentPicturesWriteTheirMasksIntoTheTemplate() {
        addPhoto("me.png", face = true)
        val opened = open("mv1016")
        val template = listOf("body", "head").associateWith { opened.file("effect/${it}_mask.png").readBytes() }
        // The person's, the head's and the pet's masks, each the segmenter stand-in's cut of the picked picture.
        for (id in template.keys) {
            pickPicture(opened, id)
            waitFor("the $id's mask") { !opened.file("effect/${id}_mask.png").readBytes().contentEquals(template[id]) }
        }
        pickPicture(opened, "pet")
        waitFor("the pet's mask") { opened.file("effect/pet_mask.png").exists() }
    }

    @Test
    fun theChosenEffectIsCopiedIntoTheTemplateAndMakeGoesOnToTheResult() {
        val opened = open("mv1014")
        // The first choice shows until the user picks another.
        tap(shown(opened.root, "Snow")!!)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(listOf("Snow", "Stars"), (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() })
        dialog.listView.performItemClick(null, 1, 1)
        waitFor("the chosen effect in the template") { opened.file("effect/style.ofeffect").readText().contains("Stars") }
        assertTrue(shown(opened.root, "Stars") != null)
        // Make: the renderer's stand-in writes the video and the result screen opens.
        ShadowStatFs.registerStats(app.externalCacheDir ?: app.cacheDir, 100_000, 50_000, 50_000)
        tap(opened.edit.findViewById(R.id.submitLayout))
        waitFor("the result screen") {
            generateSequence { shadowOf(opened.edit).nextStartedActivity }.any { it.component?.className == MaterialEditResultActivity::class.java.name }
        }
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

    @Test
    fun theFilledPhotosInputOpenedAgainTakesANewSet() {
        addPhoto("wall.png")
        val opened = open("mv1013")
        val photos = opened.inputs.mInputComponentList.filterIsInstance<InputMultiImageComponent>().single().getRootView()!!
        pickFromAlbum(opened, photos, true)
        // Opened again, the picker shows the input's picture as picked: taken back, the album's picture is the new set.
        val picker = pickFromAlbum(opened, photos, true, takeBack = true)
        assertEquals(1, ResourceSelector.parseResult(Activity.RESULT_OK, shadowOf(picker).resultIntent)!!.size)
    }

    @Test
    fun theVideoInputsTakeVideosOfTheMediaStoreThroughThePickerAndTheCropper() {
        Robolectric.setupContentProvider(FakeMediaProvider::class.java, MediaStore.AUTHORITY)
        val videos = (1..3).map { n ->
            val bytes = ByteArray(64) { (it * n).toByte() }
            addVideo("clip$n.mp4", bytes) to bytes
        }
        val opened = open("mv1014")
        // The video input: the system's picker hands back a video of the store, the cropper cuts it to the input's 5 s.
        tap(shown(opened.root, "Video")!!)
        val pick = nextScreen(opened)!!
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(opened.edit).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(videos[0].first))
        val crop = nextScreen(opened)!!
        val cropper = Robolectric.buildActivity(VideoCropActivity::class.java, crop.intent).setup().get()
        waitFor("the cut") { cropper.isFinishing }
        shadowOf(opened.edit).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).resultIntent)
        val video = opened.inputs.mInputComponentList.filterIsInstance<InputVideoExComponent>().single()
        waitFor("the input's video") { video.videoData != null }
        assertTrue(File(video.videoData!!.filepath).readBytes().contentEquals(videos[0].second))
        assertEquals(listOf(0L, 5000L, 540L, 960L), video.videoData!!.run { listOf(startTimeMs, endTimeMs, outputWidth.toLong(), outputHeight.toLong()) })
        // The preview's timeline: the template's videos its effect plays, each replaced by the video picked for it.
        val player = opened.inputs.parentFragment!!.childFragmentManager.findFragmentByTag("video_player_fragment") as VideoPlayerFragment
        fun played() = player.timeline.collectEffects().flatMap { e -> (1 until e.inputList.numberOfItems()).map { e.inputList.getItemAt(it).resource?.path } }
        waitFor("the video in the timeline") { played().firstOrNull() == video.videoData!!.filepath }
        // The multi_video input: two videos picked at once fill its two clips in order.
        val several = opened.inputs.mInputComponentList.filterIsInstance<InputMultiVideoComponent>().single()
        tap(several.getRootView()!!)
        val pickTwo = nextScreen(opened)!!
        val two = Intent().apply { clipData = ClipData.newRawUri("", videos[1].first).apply { addItem(ClipData.Item(videos[2].first)) } }
        shadowOf(opened.edit).receiveResult(pickTwo.intent, Activity.RESULT_OK, two)
        waitFor("the input's videos") { several.videoList.size == 2 }
        assertEquals(listOf(true, true), several.videoList.mapIndexed { i, it -> File(it.filepath).readBytes().contentEquals(videos[i + 1].second) })
        waitFor("the videos in the timeline") { played() == listOf(video.videoData!!.filepath) + several.videoList.map { it.filepath } }
    }
}
