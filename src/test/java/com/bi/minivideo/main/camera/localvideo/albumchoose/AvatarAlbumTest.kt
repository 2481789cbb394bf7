/*
 * Drives the avatar album picker against a fake media store. Before each test, three red 40x40
 * PNGs are written under the app's files directory and registered in two albums. The test then
 * opens the album list, taps an album and taps a picture. It checks that the avatar editor
 * receives that picture's path, and that cancelling removes the editor while the activity stays
 * open. The main looper is idled after each click so that work posted by the click has run before
 * anything is read.
 */
package com.bi.minivideo.main.camera.localvideo.albumchoose

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.provider.MediaStore
import android.provider.MediaStore.Images.Media
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.start.waitFor
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.localvideo.FakeMediaProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Changing the avatar: the device's albums, one album's pictures, the picture in the avatar editor. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AvatarAlbumTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun mediaStore() {
        // Registers FakeMediaProvider under the MediaStore authority, so the inserts below and the
        // activity's own queries reach the same provider.
        Robolectric.setupContentProvider(FakeMediaProvider::class.java, MediaStore.AUTHORITY)
        // The index i becomes DATE_ADDED, so c.png (2) is the newest, then b.png (1), then a.png
        // (0). The album order and the picture at position 0 asserted later follow from these
        // values.
        listOf("Camera" to "a.png", "Camera" to "b.png", "Screenshots" to "c.png").forEachIndexed { i, (album, name) ->
            val file = File(app.filesDir, "$album/$name").apply { parentFile!!.mkdirs() }
            val bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            // Writes a real PNG to disk, so the path stored in DATA points to an image that can be
            // decoded.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            app.contentResolver.insert(Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(Media.DATA, file.path)
                put(Media.BUCKET_DISPLAY_NAME, album)
                put(Media.DATE_ADDED, i)
            })
        }
    }

    /**
     * Rows are bound only after layout, so this waits until the row at position exists; the !! on
     * the next line relies on that wait having succeeded.
     */
    private fun RecyclerView.holder(position: Int): RecyclerView.ViewHolder {
        waitFor("row $position") { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!
    }

    @Test
    fun anAlbumsPictureOpensInTheAvatarEditorAndCancelGoesBack() {
        val activity = Robolectric.buildActivity(AvatarChooseAlbumActivity::class.java).setup().get()
        val albums = activity.findViewById<RecyclerView>(R.id.all_album_rv)
        // The albums, the one with the newest picture first, each with its number of pictures.
        val first = albums.holder(0) as com.bi.minivideo.main.camera.localvideo.albumchoose.recyclerviewadapters.AllAlbumRVAdapter.ViewHolder
        // Three pictures make two albums: Camera holds a.png and b.png, and Screenshots holds
        // c.png.
        assertEquals(2, albums.adapter!!.itemCount)
        // Screenshots comes first because its only picture has DATE_ADDED 2, above Camera's
        // newest, which is 1. Its count reads "1".
        assertEquals("Screenshots" to "1", first.albumName.text.toString() to first.albumImageNumber.text.toString())
        (albums.holder(1) as com.bi.minivideo.main.camera.localvideo.albumchoose.recyclerviewadapters.AllAlbumRVAdapter.ViewHolder)
            .rootView.performClick()
        // Runs the click's posted work, so the single-album title and list exist before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Camera", activity.findViewById<TextView>(R.id.bucket_name_title).text.toString())
        val pictures = activity.findViewById<RecyclerView>(R.id.single_album_rv)
        assertEquals(2, pictures.adapter!!.itemCount)

        pictures.holder(0).itemView.findViewById<android.view.View>(R.id.image_item).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val editor = activity.supportFragmentManager.findFragmentById(R.id.image_target_fragment_container) as AvatarEditFragment
        // Position 0 in Camera is b.png, its newer picture (DATE_ADDED 1 against 0), so that is
        // the path the editor holds.
        assertEquals(File(app.filesDir, "Camera/b.png").path, editor.mImagePath)

        editor.requireView().findViewById<android.view.View>(R.id.cancelEntry).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Cancel shows the canceled toast, removes the editor from its container and leaves the
        // activity running, as the next two asserts also check.
        assertEquals(app.getString(R.string.canceled), ShadowToast.getTextOfLatestToast())
        assertEquals(null, activity.supportFragmentManager.findFragmentById(R.id.image_target_fragment_container))
        assertFalse(activity.isFinishing)
    }
}
