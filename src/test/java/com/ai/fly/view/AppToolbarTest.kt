/*
 * Checks under Robolectric that an AppToolbar built in the app's theme has an overflow icon and
 * sends its title and subtitle to its own text views. The title lands in toolbarTitleTv, and a
 * non-empty subtitle makes toolbarSubTitleTv visible while the toolbar still reports the subtitle.
 */
package com.ai.fly.view

import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import com.mv.maker.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppToolbarTest {

    @Test
    fun inflatesItsTitleLayoutAndRoutesTitlesToIt() {
        // AppTheme is applied through the wrapper, so the toolbar is built in a context with the
        // app's theme rather than the bare application's.
        val toolbar = AppToolbar(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
        assertNotNull(toolbar.overflowIcon)

        toolbar.title = "Templates"
        toolbar.subtitle = "New"

        assertEquals("Templates", toolbar.findViewById<TextView>(R.id.toolbarTitleTv).text.toString())
        val subtitle = toolbar.findViewById<TextView>(R.id.toolbarSubTitleTv)
        assertEquals(View.VISIBLE, subtitle.visibility)
        assertEquals("New", toolbar.subtitle.toString())
    }
}
