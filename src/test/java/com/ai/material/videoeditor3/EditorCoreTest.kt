package com.ai.material.videoeditor3

import android.os.Bundle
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
import saveme.Save
import saveme.SaveMeAPI
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class EditorCoreTest {

    class Holder {
        @Save @JvmField var text: String? = null
        @Save @JvmField var flag: Boolean = false
        @Save @JvmField var list: ArrayList<android.net.Uri> = arrayListOf()
    }

    @Test
    fun saveMeKeepsAnnotatedFields() {
        val a = Holder().apply { text = "x"; flag = true; list.add(android.net.Uri.parse("file:///a")) }
        val b = Bundle()
        SaveMeAPI.save(a, b)
        val c = Holder()
        SaveMeAPI.restore(c, b)
        assertEquals("x", c.text)
        assertTrue(c.flag)
        assertEquals("file:///a", c.list[0].toString())
        val d = Holder().apply { text = "y" }
        SaveMeAPI.restore(d, Bundle().apply { SaveMeAPI.save(Holder(), this) })
        assertNull(d.text)
    }

    @Test
    fun playerFragmentBuildsAndReleasesItsTimeline() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val f = VideoPlayerFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, f, "p")
            .setMaxLifecycle(f, androidx.lifecycle.Lifecycle.State.STARTED).commitNow()
        val dir = Files.createTempDirectory("res").toFile()
        // As VideoEditFragment does: the timeline before the player resumes.
        f.initTimeline(null, null, dir.absolutePath)
        activity.supportFragmentManager.beginTransaction()
            .setMaxLifecycle(f, androidx.lifecycle.Lifecycle.State.RESUMED).commitNow()
        assertTrue(TimelineControllerCache.contains(dir.absolutePath))
        assertEquals(0L, f.getTimeLineDurationMs())
        f.startPlay()
        f.pause()
        ShadowLooper.idleMainLooper()
        activity.supportFragmentManager.beginTransaction().remove(f).commitNow()
        assertFalse(TimelineControllerCache.contains(dir.absolutePath))
        File(dir.absolutePath).delete()
    }
}
