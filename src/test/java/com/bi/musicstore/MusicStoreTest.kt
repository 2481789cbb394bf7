/*
 * Opens the music store through IMusicStoreService from a caller fragment, then builds the store
 * activity from the intent that Robolectric recorded, with a StandInServer behind it. Per test
 * instance, the fields run in declaration order: the server starts and its URL goes into the
 * HostInterceptor property, then providers are created and the network is marked online, then the
 * service is looked up, and finally a host activity and a view-less caller fragment are made.
 * openStore waits for the featured list to fill, and tap moves the clock on by a second before
 * each click. @After clears the property and stops the server.
 */
package com.bi.musicstore

import android.app.Activity
import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.start.createProviders
import com.ai.fly.start.waitFor
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicStoreAPI
import com.bi.musicstore.music.ui.MusicClipComponent
import com.bi.musicstore.music.ui.MusicFeaturedFragment
import com.bi.musicstore.music.ui.MusicSearchActivity
import com.bi.musicstore.music.ui.MusicSearchFragment
import com.bi.musicstore.music.ui.MusicStoreActivity
import com.bi.musicstore.music.ui.adapter.MusicFeaturedAdapter
import com.bi.musicstorewrapper.IMusicStoreService
import com.mv.maker.R
import com.mv.maker.server.StandInServer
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
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemClock
import tv.athena.core.axis.Axis
import java.io.File
import java.time.Duration

/** The music store opened as the editor's music input opens it, against the stand-in's music. */
@RunWith(RobolectricTestRunner::class)
class MusicStoreTest {

    /**
     * Port 0 lets the server choose a free port. The URL property is set here, before the
     * providers are created on the next line.
     */
    private val server = StandInServer.start(0).also { System.setProperty(HostInterceptor.SERVER_URL, it.url()) }
    /**
     * online marks the active network as internet-capable and validated before the store is
     * opened.
     */
    private val app = RuntimeEnvironment.getApplication().also { createProviders(it) }.also { online(it) }
    private val store = Axis.getService(IMusicStoreService::class.java)!!
    private val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * commitNow adds the fragment synchronously, so it is already attached to the host when
     * openStore passes it to store.start.
     */
    private val caller = Fragment().also { host.supportFragmentManager.beginTransaction().add(it, "caller").commitNow() }

    @After
    fun stop() {
        System.clearProperty(HostInterceptor.SERVER_URL)
        server.stop()
    }

    /** Opens the store for a part of [seconds] s, as the app does, and waits for the featured list. */
    private fun openStore(seconds: Int): Pair<MusicStoreActivity, MusicFeaturedFragment> {
        // The store is started for a result under REQUEST. Robolectric records the start on the
        // host instead of launching it, which is why the next line reads it back from
        // shadowOf(host).
        store.start(caller, seconds, null, REQUEST)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(MusicStoreActivity::class.java.name, started.intent.component!!.className)
        // Building the activity from the recorded intent gives it whatever extras store.start put
        // in that intent.
        val activity = Robolectric.buildActivity(MusicStoreActivity::class.java, started.intent).setup().get()
        lateinit var featured: MusicFeaturedFragment
        // On early checks the fragment may not exist yet. The lambda keeps the latest one found in
        // featured and succeeds only once its adapter has data; == true turns the null from a
        // missing fragment into false.
        waitFor("the featured list") {
            activity.supportFragmentManager.fragments.filterIsInstance<MusicFeaturedFragment>().firstOrNull()
                ?.also { featured = it }?.let { adapterOf(it.requireView()).data.isNotEmpty() } == true
        }
        return activity to featured
    }

    /**
     * The featured page and the search page both use R.id.recyclerView with a
     * MusicFeaturedAdapter, so this serves both.
     */
    private fun adapterOf(root: View) = root.findViewById<RecyclerView>(R.id.recyclerView).adapter as MusicFeaturedAdapter

    /** Taps [id] in the row of [name], as a user does (no sooner than the double-tap guard allows). */
    private fun tap(root: View, name: String, id: Int) {
        // Moves the clock on by 1 s so that this click is not dropped as a repeat of the previous
        // one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        val adapter = adapterOf(root)
        // The adapter position is the header count plus the item's index in data. For example,
        // with one header, an item at data index 1 is at adapter position 2.
        val row = root.findViewById<RecyclerView>(R.id.recyclerView)
            .findViewHolderForAdapterPosition(adapter.headerLayoutCount + adapter.data.indexOfFirst { it.name == name })!!.itemView
        (if (id == 0) row else row.findViewById(id)).performClick()
    }

    @Test
    fun theStoreListsTheFeaturedMusicFirstPage() {
        val (_, featured) = openStore(15)
        // Category 0 of music.json, 3 a page.
        assertEquals(listOf("Morning Walk", "Sunny Road", "Quiet Lake"), adapterOf(featured.requireView()).data.map { it.name })
        assertEquals("The Pines", adapterOf(featured.requireView()).data[1].singer)
    }

    @Test
    fun aSearchListsTheMusicWhoseNameOrSingerMatches() {
        val (activity, _) = openStore(15)
        activity.findViewById<View>(R.id.searchBtn).performClick()
        val search = Robolectric.buildActivity(MusicSearchActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val page = search.supportFragmentManager.fragments.filterIsInstance<MusicSearchFragment>().single().requireView()
        // The query has surrounding spaces and a different case from the singer "The Pines". It
        // still matches "Sunny Road", which is that singer's, as the expected result shows.
        page.findViewById<EditText>(R.id.searchEt).setText(" pines ")
        page.findViewById<View>(R.id.searchBtn).performClick()
        waitFor("the matches") { adapterOf(page).data.isNotEmpty() }
        assertEquals(listOf("Sunny Road", "Slow Rain"), adapterOf(page).data.map { it.name })
    }

    @Test
    fun aPickedPartComesBackToTheCallerWithTheDownloadedMusic() {
        // A 1 s part, whereas the other tests use 15 s. The part picked later is expected to start
        // at 0 ms.
        val (activity, featured) = openStore(1)
        // First the row itself is tapped, then its musicClip control; each tap moves the clock on
        // by its own second.
        tap(featured.requireView(), "Sunny Road", 0)
        tap(featured.requireView(), "Sunny Road", R.id.musicClip)
        lateinit var clip: MusicClipComponent
        waitFor("the downloaded music's clip dialog") {
            (featured.childFragmentManager.findFragmentByTag("MusicClipComponent") as? MusicClipComponent)?.also { clip = it }?.view != null
        }
        // Moves past the double-tap guard once more before the action button is clicked.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        clip.requireView().findViewById<View>(R.id.actionBtn).performClick()
        waitFor("the store to close") { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The result is parsed with the same REQUEST code the store was started with.
        val picked = store.parseResult(REQUEST, shadowOf(activity).resultIntent)!!
        assertEquals(0, picked.startTimeMs)
        val music: MusicItem = picked.musicItem
        assertEquals("Sunny Road", music.name)
        // The file is the stand-in's, downloaded; the part cut from it is a WAV.
        val served = javaClass.classLoader!!.getResourceAsStream("standin-data/files/music/sunny_road.mp3")!!.readBytes()
        assertTrue(File(music.musicPath!!).readBytes().contentEquals(served))
        val part = File(music.musicClipPath!!).readBytes()
        // A WAV file starts with "RIFF" in bytes 0–3 and "WAVE" in bytes 8–11. Bytes 4–7 hold a
        // chunk size and are skipped.
        assertEquals("RIFFWAVE", String(part, 0, 4) + String(part, 8, 4))
    }

    @Test
    fun aFailedDownloadLeavesTheStoreOpenWithNothingPicked() {
        val (activity, featured) = openStore(15)
        // The server is stopped after the list has loaded, so the download started by the tap
        // cannot reach it.
        server.stop()
        tap(featured.requireView(), "Quiet Lake", R.id.musicAction)
        // The wait polls this item's state, so the item must be found after the tap and read from
        // the same adapter data.
        val music = adapterOf(featured.requireView()).data.first { it.name == "Quiet Lake" }
        waitFor("the download to fail") { music.state == MusicStoreAPI.DownLoadState.ERROR }
        assertFalse(activity.isFinishing)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    companion object {
        private const val REQUEST = 12

        /** The device's network is up and reaches the internet. */
        internal fun online(app: Application) {
            val manager = app.getSystemService(ConnectivityManager::class.java)
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
        }
    }
}
