package com.ai.fly.video

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Environment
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
import com.ai.fly.video.share.VideoShareBottomDialogFragment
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
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** The moment preview a video comment opens, from the launcher and the messages link: make the same, then the next moment's video saved. */
@RunWith(RobolectricTestRunner::class)
class MomentPreviewTest {

    private val server = StandInServer.start(0).also { System.setProperty(HostInterceptor.SERVER_URL, it.url()) }
    private val app = RuntimeEnvironment.getApplication().also { createProviders(it) }

    @After
    fun stop() {
        System.clearProperty(HostInterceptor.SERVER_URL)
        server.stop()
    }

    @Test
    fun aVideoCommentOpensItsMomentThenTheNextAndTheShareSheetSavesTheVideo() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val link = "vfly://fly.ai.com?r=web/unsupport&action=user/message"
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val messages = AppHost(app).follow(Intent(Intent.ACTION_VIEW, Uri.parse(link)).setComponent(launcher.component), 30, 3000).get()
        assertTrue(messages is MessageActivity)
        lateinit var rv: RecyclerView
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
        waitFor("the moment and its neighbour") { adapter.currentList.map { it.lMomId } == listOf(5001L, 5002L) }
        assertEquals(0, pager.currentItem)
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
        val edit = shadowOf(preview).nextStartedActivity
        assertEquals(MaterialEditActivity::class.java.name, edit.component?.className)
        assertEquals("mv1001", edit.getStringExtra("key_material_id"))

        pager.currentItem = 1
        val page = page(5002L)
        page.requireView().findViewById<View>(R.id.videoShareIv).performClick()
        lateinit var sheet: VideoShareBottomDialogFragment
        waitFor("the share sheet") {
            preview.supportFragmentManager.fragments.filterIsInstance<VideoShareBottomDialogFragment>().firstOrNull()?.also { sheet = it }?.view != null
        }
        assertEquals(5002L, sheet.moment?.lMomId)
        sheet.requireView().findViewById<View>(R.id.saveToDcim).performClick()
        waitFor("the saved toast") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.str_save_success) }
        // The gallery holds the moment's video as the server serves it.
        val gallery = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")
        val video = URL(page.getMomentWrapForList()!!.tVideo.sVideoUrl).readBytes()
        assertTrue(gallery.listFiles()!!.any { it.readBytes().contentEquals(video) })
    }
}
