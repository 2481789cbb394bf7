/*
 * Exercises the picture pickers under Robolectric with native graphics. Before each test
 * FakeMediaProvider is registered as the media store, and photo() writes PNGs and their rows into
 * it; a StandInServer serves the template and the online gallery. Tests either follow a template's
 * deep link and pick through the editor's photo input, or call IMediaPicker from Axis on a bare
 * fragment. In both cases the started activity is built by hand from its recorded intent, and
 * results go back through receiveResult or the picker's parse methods. tap advances the main
 * looper before each click, and waitFor awaits loads, layout and finishing.
 */
package com.bi.minivideo.main.camera.localvideo

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.MediaStore.Images.Media
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.biz.material.edit.MaterialLocalVideoEditFragment
import com.ai.fly.start.AppHost
import com.ai.fly.start.createProviders
import com.ai.fly.start.waitFor
import com.ai.material.videoeditor3.ui.UserInputFragment
import com.ai.material.videoeditor3.ui.component.InputImageComponent
import com.ai.material.videoeditor3.ui.cropper.VEImageCropperActivity
import com.bi.minivideo.main.R
import com.dralavo.mediaprocessing.ThirdpartyAndAlbumActivity
import com.google.android.material.tabs.TabLayoutEx
import com.mv.maker.server.StandInServer
import com.yy.bi.videoeditor.mediapicker.IMediaPicker
import com.yy.bi.videoeditor.ui.VideoEditFragment
import com.yy.mobile.http.HostInterceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import tv.athena.core.axis.Axis
import java.io.File
import java.time.Duration
import com.ai.material.videoeditor3.ui.VideoEditFragment as Editor

/** The editor's picture inputs pick through IMediaPicker: the album (the media store) and the online gallery. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MediaPickerTest {

    private val server = StandInServer.start(0).also { System.setProperty(HostInterceptor.SERVER_URL, it.url()) }
    private val app = RuntimeEnvironment.getApplication().also { createProviders(it) }
    /**
     * Counts added photos so DATE_ADDED rises with each one: the first photo gets 1, the next 2.
     */
    private var added = 0L

    @Before
    fun mediaStore() {
        // Registered under MediaStore.AUTHORITY, so content-resolver calls for the media store
        // reach the in-memory table.
        Robolectric.setupContentProvider(FakeMediaProvider::class.java, MediaStore.AUTHORITY)
        // The permission is granted before any picker opens, so the album may read the store.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
    }

    @After
    fun stop() {
        System.clearProperty(HostInterceptor.SERVER_URL)
        server.stop()
    }

    /** A PNG of the size in the album "Camera" of the media store; with onDisk false only its row is there. */
    private fun photo(name: String, width: Int, height: Int, onDisk: Boolean = true): File {
        // Kept under the app's files folder; the row's DATA points at this path even when nothing
        // is written there.
        val file = File(app.filesDir, "DCIM/$name")
        if (onDisk) {
            file.parentFile!!.mkdirs()
            // A solid bitmap is enough, as only the picture's size is checked later.
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        app.contentResolver.insert(Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(Media.DISPLAY_NAME, name)
            put(Media.DATA, file.path)
            put(Media.BUCKET_DISPLAY_NAME, "Camera")
            put(Media.DATE_ADDED, ++added)
            // With onDisk false the file does not exist and its length() is 0.
            put(Media.SIZE, file.length())
            put(Media.WIDTH, width)
            put(Media.HEIGHT, height)
            put(Media.MIME_TYPE, "image/png")
        })
        return file
    }

    /**
     * inJustDecodeBounds reads only the header, so the size is had without decoding the pixels.
     */
    private fun size(path: String?) = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        .also { BitmapFactory.decodeFile(path, it) }.let { it.outWidth to it.outHeight }

    /**
     * Searches the view tree depth first for a TextView with exactly this text; isShown needs the
     * view and all its parents visible, so hidden copies are skipped.
     */
    private fun shown(root: View, text: String): View? = when {
        root is TextView && root.text?.toString() == text && root.isShown -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { shown(root.getChildAt(it), text) }
        else -> null
    }

    /** Taps once the editor's shared click throttle has let the last tap go. */
    private fun tap(view: View) {
        // Advances the main looper's clock by a second and runs what is due before clicking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.performClick()
    }

    /** The thumbnail of the album grid's cell at position, once it is laid out. */
    private fun cell(picker: Activity, position: Int): View {
        val grid = picker.findViewById<RecyclerView>(R.id.album_grid)
        // The grid binds asynchronously; a holder for the position exists only once its cell is
        // bound and laid out.
        waitFor("cell $position of the album") { grid.findViewHolderForAdapterPosition(position) != null }
        return grid.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.video_thumbnail)
    }

    /** Opens the picker as the editor would, through the IMediaPicker service, for a plain fragment. */
    private fun openPicker(multiSelect: Boolean, maxCount: Int): Pair<FragmentActivity, Intent> {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Fragment()
        // The fragment has no view; it only owns the request.
        host.supportFragmentManager.beginTransaction().add(fragment, "input").commitNow()
        // !! fails the test if Axis has no IMediaPicker.
        Axis.getService(IMediaPicker::class.java)!!
            .startImagePickerForResult(fragment, 11, 7, multiSelect, false, 1, maxCount, arrayListOf(), arrayListOf(), null)
        // Robolectric only records the request; the caller builds the picker from this intent.
        return host to shadowOf(host).nextStartedActivityForResult.intent
    }

    @Test
    fun theTemplatesPhotoInputIsFilledWithAPhotoOfTheAlbum() {
        // The only photo, so it is the album's first cell.
        photo("beach.png", 120, 80)
        val link = Uri.parse("vfly://fly.ai.com?r=web/unsupport&action=material/edit&bi_id=mv1001")
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The cast fails if the link does not end on a FragmentActivity.
        val edit = AppHost(app).follow(Intent(Intent.ACTION_VIEW, link).setComponent(launcher.component), 30, 3000).get() as FragmentActivity
        val root = edit.window.decorView
        edit.findViewById<View>(com.mv.maker.R.id.submitLayout).performClick()
        waitFor("the photo input") { shown(root, "Photo") != null }

        // The input opens the album picker through IMediaPicker; a tap on the album's photo picks it.
        tap(shown(root, "Photo")!!)
        val pick = shadowOf(edit).nextStartedActivityForResult
        // The photo input's request must name VideoLocalActivity.
        assertEquals(VideoLocalActivity::class.java.name, pick.intent.component?.className)
        val picker = Robolectric.buildActivity(VideoLocalActivity::class.java, pick.intent).setup().get()
        tap(cell(picker, 0))
        // One tap in this mode is the whole pick: the picker finishes by itself.
        waitFor("the picker's result") { picker.isFinishing }
        // The picker's result intent is handed to the editor under its original request, as the
        // system would.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)

        // The input crops the picked photo to its 540x960, and the crop becomes the input's picture.
        val crop = shadowOf(edit).nextStartedActivityForResult
        assertEquals(VEImageCropperActivity::class.java.name, crop.intent.component?.className)
        @Suppress("DEPRECATION")
        assertEquals(120 to 80, size(crop.intent.getParcelableExtra<Uri>("INPUT_URI")!!.path))
        val cropper = Robolectric.buildActivity(VEImageCropperActivity::class.java, crop.intent).setup().get()
        tap(cropper.findViewById(com.mv.maker.R.id.ve_image_crop_done))
        waitFor("the crop") { cropper.isFinishing }
        // The crop's result carries no data; the input takes the picture from its own crop file.
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, null)
        val host = edit.supportFragmentManager.fragments.filterIsInstance<MaterialLocalVideoEditFragment>().single()
        val editor = (host.videoEditFragment as VideoEditFragment).childFragmentManager.fragments.filterIsInstance<Editor>().single()
        val inputs = editor.childFragmentManager.findFragmentByTag("user_input_fragment") as UserInputFragment
        val input = inputs.mInputComponentList.filterIsInstance<InputImageComponent>().single()
        waitFor("the input's picture") { input.imageUri != null }
        // The input's picture is the file the cropper wrote, tmpCropFile.
        assertEquals(input.tmpCropFile!!.path, input.imageUri!!.path)
        assertEquals(540 to 960, size(input.imageUri!!.path))
    }

    @Test
    fun aPickedVideoWhoseFileIsGoneGivesNoCrop() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Fragment()
        host.supportFragmentManager.beginTransaction().add(fragment, "input").commitNow()
        val picker = Axis.getService(IMediaPicker::class.java)!!
        // The output's folder exists, so the missing source is the only thing in the crop's way.
        val output = File(app.cacheDir, "crop/gone.mp4").apply { parentFile!!.mkdirs() }
        // gone.mp4 is never written; 9 is the request code the result is parsed with below.
        picker.startVideoCropperForResult(fragment, File(app.cacheDir, "gone.mp4").path, output.path, 15_000L, 540, 960, 0, 1, false, 9)
        val controller = Robolectric.buildActivity(VideoCropActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).setup()
        val cropper = controller.get()
        waitFor("the cropper to close") { cropper.isFinishing }
        // Pending main-looper work runs and the activity is destroyed before its result is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        controller.destroy()
        // The closing cropper gives no crop result, and it leaves no file at the output path.
        assertEquals(null, picker.parseVideoCropResult(9, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent))
        assertFalse(output.exists())
    }

    @Test
    fun theOnlineTabListsTheGallerysImagesAndPicksOneAsAFile() {
        // A single pick of at most one image.
        val (host, intent) = openPicker(multiSelect = false, maxCount = 1)
        val picker = Robolectric.buildActivity(VideoLocalActivity::class.java, intent).setup().get()
        tap(picker.findViewById(R.id.local_tab_online))
        fun tabs() = picker.findViewById<TabLayoutEx>(com.dralavo.onlinegallery.R.id.tabLayout)
        // tabs() looks the layout up again on every check, as it appears only after the online tab
        // opens.
        waitFor("the gallery's categories") { tabs()?.tabCount == 2 }
        val tabs = tabs()
        assertEquals(listOf("Nature", "Pattern"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val grid = picker.findViewById<RecyclerView>(com.dralavo.onlinegallery.R.id.galleryRv)
        // A holder at position 2 means at least three images are bound.
        waitFor("the Nature images") { grid.findViewHolderForAdapterPosition(2) != null }
        val adapter = grid.adapter as com.dralavo.onlinegallery.OnlineGalleryItemListAdapter
        assertEquals(listOf(101L, 102L, 103L), adapter.data.map { it.id })
        // Image URLs are built on the server's own address.
        assertEquals(server.url() + "/files/gallery/sky.png", adapter.data[0].url)

        // A tap downloads the image and returns it as the pick.
        tap(grid.findViewHolderForAdapterPosition(0)!!.itemView)
        // In single mode the picker finishes once the tapped image is downloaded.
        waitFor("the downloaded image") { picker.isFinishing }
        val result = shadowOf(picker).resultIntent
        // Parsed with request code 7, the one openPicker passed; !! fails if no image comes back.
        val picked = Axis.getService(IMediaPicker::class.java)!!.parseImageResult(7, Activity.RESULT_OK, result)!!
        // The pick is a local file that BitmapFactory can read at the gallery image's 96x96.
        assertEquals(96 to 96, size(picked.uri.path))
        // Only the picker finishes; the host stays open.
        assertFalse(host.isFinishing)
    }

    @Test
    fun anInputThatTakesAProfilePhotoOffersSignInOrTheAlbum() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Fragment()
        host.supportFragmentManager.beginTransaction().add(fragment, "input").commitNow()
        // This overload of startImagePickerForResult opens ThirdpartyAndAlbumActivity, not the
        // album grid.
        Axis.getService(IMediaPicker::class.java)!!.startImagePickerForResult(fragment, 11, 7, false, null, true, null)
        val sheet = Robolectric.buildActivity(ThirdpartyAndAlbumActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent)
            .setup().get()
        // Facebook signs in; the account has no profile photo, so nothing comes back and the sheet stays.
        sheet.findViewById<View>(com.dralavo.mediaprocessing.R.id.mBtnFacebookLayout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // No toast means no error was shown along the way.
        assertNull(ShadowToast.getTextOfLatestToast())
        assertFalse(sheet.isFinishing)
        // The album is the picker module's (the system's picker).
        sheet.findViewById<View>(com.dralavo.mediaprocessing.R.id.mBtnLocalLayout).performClick()
        // Only the started intent's action is checked; the system's picker is never run.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(sheet).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun aPhotoWhoseFileIsGoneIsToldAndTakenOffTheAlbum() {
        photo("kept.png", 64, 64)
        // Added second, so this row has the higher DATE_ADDED.
        photo("gone.png", 64, 64, onDisk = false)
        val (_, intent) = openPicker(multiSelect = true, maxCount = 2)
        val picker = Robolectric.buildActivity(VideoLocalActivity::class.java, intent).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.album_grid)
        // Cell 0 is gone.png, the newest row, as the strip test below also shows.
        tap(cell(picker, 0))
        assertEquals(app.getString(R.string.local_photo_no_exist), ShadowToast.getTextOfLatestToast())
        // The missing photo's row is dropped, leaving kept.png as the only cell.
        waitFor("the album without it") { grid.adapter!!.itemCount == 1 }
        // The picker stays open for another choice.
        assertFalse(picker.isFinishing)
    }

    @Test
    fun nextRefusesMorePhotosThanTheInputTakes() {
        (1..3).forEach { photo("p$it.png", 64, 64) }
        // Three photos for an input that takes at most two.
        val (_, intent) = openPicker(multiSelect = true, maxCount = 2)
        val picker = Robolectric.buildActivity(VideoLocalActivity::class.java, intent).setup().get()
        (0..2).forEach { tap(cell(picker, it)) }
        tap(picker.findViewById(R.id.local_confirm_text))
        // local_select_range_d is filled with 1 and 2, the range openPicker opened the picker
        // with.
        assertEquals(app.getString(R.string.local_select_range_d, 1, 2), ShadowToast.getTextOfLatestToast())
        assertFalse(picker.isFinishing)
        // No result intent was set, so nothing is handed back.
        assertTrue(shadowOf(picker).resultIntent == null)
    }

    @Test
    fun theStripShowsEachPickOnceAndTakesOneBack() {
        val first = photo("first.png", 64, 64)
        photo("second.png", 64, 64)
        // A limit of three leaves room for both picks.
        val (_, intent) = openPicker(multiSelect = true, maxCount = 3)
        val picker = Robolectric.buildActivity(VideoLocalActivity::class.java, intent).setup().get()
        (0..1).forEach { tap(cell(picker, it)) }
        val strip = picker.findViewById<RecyclerView>(R.id.local_selected_recyclerview)
        // Each pick is in the strip once: two taps, two entries.
        assertEquals(2, strip.adapter!!.itemCount)
        // The newest photo, picked first, taken back: the strip holds the other.
        tap(strip.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.select_del))
        // Idling lets the removal reach the strip's adapter.
        shadowOf(Looper.getMainLooper()).idle()
        // Only first.png is left, so the removed entry was second.png, the newest.
        assertEquals(listOf(first.path), (strip.adapter as VideoSelectAdapter).data.map { it.path })
    }
}
