/*
 * Each test builds a fresh StandInServer, the app's providers and the launcher component. It then
 * opens links through AppHost, which follows started activities until the screen stands, and polls
 * with waitFor while the main looper runs. ids and playing read what the opened ChannelActivity
 * shows and plays, and stop() undoes the server property after each test.
 */
package videochannel

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.start.AppHost
import com.ai.fly.start.createProviders
import com.ai.fly.start.waitFor
import com.dralavo.router.Router
import com.mv.maker.server.StandInServer
import com.obdelia.luluchatchannel.R
import com.obdelia.luluchatchannel.playvideo.PlayVideoAdapter
import com.yy.mobile.http.HostInterceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The promoted video channel, opened by its two links from the launcher, against the stand-in's feed. */
@RunWith(RobolectricTestRunner::class)
class ChannelTest {

    /**
     * Port 0 takes a free port, and the property, cleared in stop(), sends the app's requests to
     * this server.
     */
    private val server = StandInServer.start(0).also { System.setProperty(HostInterceptor.SERVER_URL, it.url()) }
    private val app = RuntimeEnvironment.getApplication().also { createProviders(it) }
    private val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    @After
    fun stop() {
        System.clearProperty(HostInterceptor.SERVER_URL)
        server.stop()
    }

    private fun open(link: String): ChannelActivity {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).setComponent(launcher.component)
        // Follows started activities for at most 30 s, stopping sooner once nothing new has
        // started for 3 s, and returns the activity then current.
        val page = AppHost(app).follow(intent, 30, 3000).get()
        assertTrue("$page", page is ChannelActivity)
        return page as ChannelActivity
    }

    private fun ids(channel: ChannelActivity) = channel.adapter.data.map { it.id }

    /**
     * This is the last path segment of the playing URL, so .../4242.mp4 gives 4242.mp4.
     */
    private fun playing(channel: ChannelActivity) = channel.player.player!!.playingUrl.substringAfterLast('/')

    @Test
    fun theChannelLinksShowTheChannelPageByPageAndPlayItsVideos() {
        val list = open("vfly://fly.ai.com?r=web/unsupport&action=moment/promotelist&videoId=4242&title=Trending")
        assertEquals("Trending", list.findViewById<TextView>(R.id.ch_title).text.toString())
        // The list link's videoId, 4242, heads the first page of three.
        waitFor("the first page") { ids(list) == listOf(4242L, 4243L, 4244L) }
        waitFor("the first video playing") { list.player.isPlaying }
        assertEquals("4242.mp4", playing(list))

        // The end of the list in view asks for the next page.
        val recycler = list.findViewById<RecyclerView>(R.id.ch_video_list)
        recycler.scrollToPosition(list.adapter.itemCount - 1)
        waitFor("the second page") { ids(list).size == 6 }
        assertEquals(listOf(4245L, 4246L, 4247L), ids(list).drop(3))
        // Once the view has moved, a video other than the first must be the one playing.
        waitFor("the video in view playing") { playing(list) != "4242.mp4" && list.player.isPlaying }

        // A tap on an item's like reports the channel's event with the video's id.
        val shown = recycler.findViewHolderForAdapterPosition(2) as PlayVideoAdapter.VideoHolder
        shown.ivLike.performClick()
        // Position 2 holds video 4244, so the StatisticsManager log line must carry key1=4244.
        assertTrue(ShadowLog.getLogsForTag("StatisticsManager").any { it.msg.startsWith("50001 content=0001") && it.msg.contains("key1=4244") })

        val video = open("vfly://fly.ai.com?r=web/unsupport&action=moment/promotevideo&videoId=5001")
        waitFor("the video playing") { video.player.isPlaying }
        // The single-video link shows only its own video, 5001.
        assertEquals(listOf(5001L), ids(video))
        assertEquals("5001.mp4", playing(video))
    }

    @Test
    fun aChannelLinkWhoseVideoIdIsNoNumberOpensNothing() {
        // The link is refused at the router: open returns false and no intent is started.
        assertFalse(Router.open(app, "vfly://fly.ai.com?action=moment/promotevideo&videoId=abc"))
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
