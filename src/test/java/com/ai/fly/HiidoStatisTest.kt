package com.ai.fly

import android.app.Activity
import android.content.Context
import com.belviren.hiidostatis.api.HiidoSDK
import com.belviren.hiidostatis.inner.util.PreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The Hiido statistics SDK as App starts it: each screen the user stays on is a page it records. */
@RunWith(RobolectricTestRunner::class)
class HiidoStatisTest {

    class FirstScreen : Activity()
    class NextScreen : Activity()

    private fun stays(screen: Class<*>) = HiidoSDK.instance().reportedPages.filter { it.page == screen.name }

    @Test
    fun aScreensStayIsReportedWhenTheNextScreenResumes() {
        val first = Robolectric.buildActivity(FirstScreen::class.java).setup()
        first.pause()
        // The paused screen waits for the next resume.
        assertTrue(stays(FirstScreen::class.java).isEmpty())
        Robolectric.buildActivity(NextScreen::class.java).setup()
        val stay = stays(FirstScreen::class.java).single()
        assertEquals(0L, stay.uid) // nobody signed in
        assertTrue(stay.pausedAt >= stay.resumedAt)
        assertTrue(stays(NextScreen::class.java).isEmpty())

        // The SDK keeps the current page in its preferences, off its worker thread.
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences(PreferenceStore.NAME, Context.MODE_PRIVATE)
        val end = System.currentTimeMillis() + 5_000
        while (prefs.getString("PREF_CPAGE", null) != NextScreen::class.java.name && System.currentTimeMillis() < end) {
            Thread.sleep(20)
        }
        assertEquals(NextScreen::class.java.name, prefs.getString("PREF_CPAGE", null))
    }
}
