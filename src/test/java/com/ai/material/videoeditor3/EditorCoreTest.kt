/*
 * Checks that VideoPlayerFragment builds its timeline into TimelineControllerCache and takes it
 * out again on removal. The fragment is held at STARTED, given a temporary resource folder through
 * initTimeline, then resumed, played, paused and removed. The cache is keyed by the folder's
 * absolute path: an entry while the fragment lives, none after.
 */
package com.ai.material.videoeditor3

import androidx.fragment.app.FragmentActivity
import com.ai.material.videoeditor3.timeline.TimelineControllerCache
import com.ai.material.videoeditor3.ui.playerview.VideoPlayerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class EditorCoreTest {

    @Test
    fun playerFragmentBuildsAndReleasesItsTimeline() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val f = VideoPlayerFragment()
        // setMaxLifecycle stops the fragment at STARTED, so initTimeline can run before it
        // resumes.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, f, "p")
            .setMaxLifecycle(f, androidx.lifecycle.Lifecycle.State.STARTED).commitNow()
        val dir = Files.createTempDirectory("res").toFile()
        // As VideoEditFragment does: the timeline before the player resumes.
        f.initTimeline(null, null, dir.absolutePath)
        activity.supportFragmentManager.beginTransaction()
            .setMaxLifecycle(f, androidx.lifecycle.Lifecycle.State.RESUMED).commitNow()
        assertTrue(TimelineControllerCache.contains(dir.absolutePath))
        // The folder is empty, so the timeline's duration is 0.
        assertEquals(0L, f.getTimeLineDurationMs())
        f.startPlay()
        f.pause()
        // Runs the main-looper work posted by play and pause before the fragment is removed.
        ShadowLooper.idleMainLooper()
        activity.supportFragmentManager.beginTransaction().remove(f).commitNow()
        assertFalse(TimelineControllerCache.contains(dir.absolutePath))
        File(dir.absolutePath).delete()
    }
}
