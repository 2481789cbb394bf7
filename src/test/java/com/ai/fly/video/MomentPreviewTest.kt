/*
 * Follows a video comment from the messages link into the moment preview, then through
 * make-the-same, the next moment, the share sheet's Other channel and a save to the gallery. The
 * saved bytes are compared with the video the server serves. Each screen is reached by building
 * the intent the previous click started. waitFor holds the test until pages, fragments and toasts
 * appear. A second test opens the status viewer directly with a local video file.
 */
package com.ai.fly.video

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ai.fly.biz.material.edit.MaterialEditActivity
import com.ai.fly.start.AppHost
import com.ai.fly.start.createProviders
import com.ai.fly.start.waitFor
import com.ai.fly.user.message.MessageActivity
import com.ai.fly.user.message.MessageFragment
import com.ai.fly.video.preview.VideoPreviewActivity
import com.ai.fly.video.preview.VideoPreviewItemFragment
import com.ai.fly.video.preview.VideoPreviewPagerAdapter
import com.ai.fly.video.share.VideoShareAdapter
import com.ai.fly.video.share.VideoShareBottomDialogFragment
import com.ai.fly.video.look.VideoLookActivity
import com.ai.fly.video.look.VideoLookItemFragment
import com.ai.fly.base.widget.CommonProgressDialog
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.base.wup.VF.VideoBase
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.time.Duration

/** The moment preview a video comment opens, from the launcher and the messages link: make the same, then the next moment's video saved. */
@RunWith(RobolectricTestRunner::class)
class MomentPreviewTest {

    /**
     * Port 0 takes a free port. The URL is in the system property before createProviders runs.
     */
    private val server = StandInServer.start(0).also { System.setProperty(HostInterceptor.SERVER_URL, it.url()) }
    private val app = RuntimeEnvironment.getApplication().also { createProviders(it) }

    @After
    fun stop() {
        // Undoes both side effects of the server field.
        System.clearProperty(HostInterceptor.SERVER_URL)
        server.stop()
    }

    @Test
    fun aVideoCommentOpensItsMomentThenTheNextAndTheShareSheetSavesTheVideo() {
        // Granted up front so saving and sharing can go ahead without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val link = "vfly://fly.ai.com?r=web/unsupport&action=user/message"
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The messages link, aimed at the launcher's component, takes the start straight to
        // MessageActivity.
        val messages = AppHost(app).follow(Intent(Intent.ACTION_VIEW, Uri.parse(link)).setComponent(launcher.component), 30, 3000).get()
        assertTrue(messages is MessageActivity)
        lateinit var rv: RecyclerView
        // ext_type 2 picks the comments page. The wait ends once its first row is laid out.
        waitFor("the comments") {
            (messages as MessageActivity).supportFragmentManager.fragments.filterIsInstance<MessageFragment>()
                .firstOrNull { it.arguments?.getInt("ext_type") == 2 }?.view?.findViewById<RecyclerView>(R.id.mRv)
                ?.also { rv = it }?.findViewHolderForAdapterPosition(0) != null
        }
        // The newest comment is on moment 5001, whose owner also posted 5002.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = shadowOf(messages).nextStartedActivity
        val preview = Robolectric.buildActivity(VideoPreviewActivity::class.java, intent).setup().get()
        val pager = preview.findViewById<ViewPager2>(R.id.previewViewPager)
        val adapter = pager.adapter as VideoPreviewPagerAdapter
        // The pager holds the clicked moment and then the owner's other moment, in that order.
        waitFor("the moment and its neighbour") { adapter.currentList.map { it.lMomId } == listOf(5001L, 5002L) }
        // The preview opens on the clicked moment.
        assertEquals(0, pager.currentItem)
        // Returns the page showing the given moment, and waits until that page is resumed and not
        // merely kept by the pager.
        fun page(momId: Long): VideoPreviewItemFragment {
            lateinit var page: VideoPreviewItemFragment
            waitFor("moment $momId's page") {
                preview.supportFragmentManager.fragments.filterIsInstance<VideoPreviewItemFragment>()
                    .firstOrNull { it.getMomentWrapForList()?.lMomId == momId && it.isResumed }?.also { page = it } != null
            }
            return page
        }
        // Make the same opens the edit screen of the template the moment was made with.
        page(5001L).requireView().findViewById<View>(R.id.videoMakeRL).performClick()
        // The edit intent carries the template's id under key_material_id.
        val edit = shadowOf(preview).nextStartedActivity
        assertEquals(MaterialEditActivity::class.java.name, edit.component?.className)
        assertEquals("mv1001", edit.getStringExtra("key_material_id"))

        // Moving the pager to position 1 makes the page for moment 5002 the resumed one.
        pager.currentItem = 1
        val page = page(5002L)
        fun shareSheet(): VideoShareBottomDialogFragment {
            // A second later, as a user taps: the page ignores a tap within half a second of the last.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            page.requireView().findViewById<View>(R.id.videoShareIv).performClick()
            lateinit var sheet: VideoShareBottomDialogFragment
            waitFor("the share sheet") {
                // The wait ends only once the sheet has a view, because the test reads views from
                // it.
                preview.supportFragmentManager.fragments.filterIsInstance<VideoShareBottomDialogFragment>().firstOrNull()?.also { sheet = it }?.view != null
            }
            return sheet
        }
        var sheet = shareSheet()
        // The sheet shares the moment of the current page.
        assertEquals(5002L, sheet.moment?.lMomId)
        val row = sheet.requireView().findViewById<RecyclerView>(R.id.shareRecycler)
        // The default channel order, with Other last at position 5.
        assertEquals(listOf("WhatsApp", "Facebook", "Instagram", "Messenger", "Tiktok", "Other"), (row.adapter as VideoShareAdapter).data)
        // "Other" downloads the video under the progress dialog, then hands it to the system's share sheet.
        row.scrollToPosition(5)
        // Row 5 has no view holder until the list has scrolled to it.
        waitFor("the Other channel") { row.findViewHolderForAdapterPosition(5) != null }
        row.findViewHolderForAdapterPosition(5)!!.itemView.findViewById<View>(R.id.shareLl).performClick()
        // ACTION_CHOOSER is the system's share sheet.
        waitFor("the system's share sheet") { shadowOf(preview).nextStartedActivity?.action == Intent.ACTION_CHOOSER }
        // getShownDialogs lists each dialog that has been shown, so the progress dialog is found
        // even if it is already closed.
        assertTrue(ShadowDialog.getShownDialogs().any { it is CommonProgressDialog })
        // The channel used last comes first the next time.
        sheet.dismissAllowingStateLoss()
        // The next sheet has to be a new fragment, so the test waits until the old one is gone.
        waitFor("the sheet closed") { preview.supportFragmentManager.fragments.none { it is VideoShareBottomDialogFragment } }
        sheet = shareSheet()
        assertEquals("Other", (sheet.requireView().findViewById<RecyclerView>(R.id.shareRecycler).adapter as VideoShareAdapter).data.first())
        // Saves the moment's video to the gallery.
        sheet.requireView().findViewById<View>(R.id.saveToDcim).performClick()
        waitFor("the saved toast") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.str_save_success) }
        // The gallery holds the moment's video as the server serves it.
        val gallery = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")
        // The video URL points at the server, so its bytes are fetched again for the comparison.
        val video = URL(page.getMomentWrapForList()!!.tVideo.sVideoUrl).readBytes()
        // Any file in the folder whose bytes match is enough.
        assertTrue(gallery.listFiles()!!.any { it.readBytes().contentEquals(video) })
    }

    @Test
    fun theStatusViewerShowsAStatusVideo() {
        // The status video is a 64-byte file in the app cache.
        val video = File(app.cacheDir, "5001.mp4").apply { writeBytes(ByteArray(64)) }
        // The status carries moment id 5001, and the local file's path is used as its video URL.
        val status = MomentWrap().apply { lMomId = 5001; iType = -1; tVideo = VideoBase().apply { sVideoUrl = video.path } }
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // Starts VideoLookActivity from host with the one-item list, positioned on id 5001.
        VideoLookActivity.openWithoutView(host, listOf(status), 5001, "enter_from_status")
        val look = Robolectric.buildActivity(VideoLookActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Passes once a VideoLookItemFragment is resumed.
        waitFor("its page") { look.supportFragmentManager.fragments.any { it is VideoLookItemFragment && it.isResumed } }
    }
}
