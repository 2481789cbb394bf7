/*
 * Checks the start-up of App, the application Robolectric builds from the manifest: every context
 * holder points at the same application, logging writes to files, Axis gives one instance per
 * service, and PrefUtils keeps values per string-resource key.
 */
package com.ai.fly

import app.log2.LogFacade
import com.ai.fly.base.BaseApplication
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.PrefUtils
import com.mv.maker.R
import com.yy.mobile.config.BasicConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.athena.core.axis.Axis
import tv.athena.klog.api.ILogService
import tv.athena.util.RuntimeInfo

@RunWith(RobolectricTestRunner::class)
class AppTest {

    @Test
    fun manifestApplicationRunsItsStartUp() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)
        assertSame(app, BaseApplication.INSTANCE)
        assertSame(app, RuntimeInfo.appContext)
        assertSame(app, RuntimeContext.getApplicationContext())
        assertSame(app, BasicConfig.getInstance().appContext)
        assertEquals(app.packageName, RuntimeInfo.packageName)
        // initLogging applied the log service's config, which made the file log LogFacade's backend.
        assertNotNull(LogFacade.logger)
        LogFacade.info("AppTest", "written to the log file")
        // Flushed before reading, so buffered lines reach the files.
        Axis.getService(ILogService::class.java)!!.flush()
        val files = Axis.getService(ILogService::class.java)!!.getLogFileList()!!
        // Any one file of the list holding the line is enough; which file gets it is not fixed.
        assertTrue(files.any { it.readText().contains("written to the log file") })
    }

    @Test
    fun axisBuildsEachServiceOnce() {
        val first = Axis.getService(ILogService::class.java)
        assertNotNull(first)
        assertSame(first, Axis.getService(ILogService::class.java))
        // Axis gives null for a type with no implementation, rather than throwing.
        assertEquals(null, Axis.getService(Runnable::class.java))
    }

    @Test
    fun prefUtilsKeepsEachKeyApart() {
        PrefUtils.putString(R.string.pre_key_privacy_url, "https://a.example/privacy")
        PrefUtils.putBoolean(R.string.pre_key_has_check_privacy, true)
        assertEquals("https://a.example/privacy", PrefUtils.getString(R.string.pre_key_privacy_url))
        assertTrue(PrefUtils.getBoolean(R.string.pre_key_has_check_privacy, false))
        // A key never written reads as absent, so the two puts above touched only their own keys.
        assertEquals(false, PrefUtils.contains(R.string.pre_key_is_privacy_update))
    }
}
