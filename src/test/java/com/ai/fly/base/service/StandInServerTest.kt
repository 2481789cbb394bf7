/*
 * Runs the app's network services against a StandInServer on a free local port. Its url goes into
 * the HostInterceptor.SERVER_URL system property before each test and is cleared after it. Results
 * arrive on the main looper, so each test polls with await, which idles the looper between checks.
 * The tests cover a PHP link request, a WUP report read back from the server's record, a
 * connection refused by a stopped server, and the location fetched at start-up.
 */
package com.ai.fly.base.service

import android.os.Looper
import com.ai.fly.biz.main.viewmodel.MainViewModel
import com.ai.fly.utils.link.LinkRsp
import com.ai.fly.utils.link.LinkServiceImpl
import com.dralavo.arch.viewmodel.ApiResponse
import com.google.gson.JsonObject
import com.mv.maker.server.StandInServer
import com.yy.mobile.http.HostInterceptor
import com.yy.pushsvc.BasePush
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.core.axis.Axis
import java.io.IOException

/** The app's own services, through CommonServiceImpl's Retrofit, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class StandInServerTest {

    private lateinit var server: StandInServer

    @Before
    fun start() {
        // Port 0 lets the system pick a free port; url() gives the one actually used.
        server = StandInServer.start(0)
        System.setProperty(HostInterceptor.SERVER_URL, server.url())
    }

    @After
    fun stop() {
        // Cleared before stopping, so no later test sends to a stopped server.
        System.clearProperty(HostInterceptor.SERVER_URL)
        server.stop()
    }

    /** Runs the main looper (where results are delivered) until [done] holds. */
    private fun await(done: () -> Boolean) {
        // Gives up after 10 seconds, and the final assertTrue then fails.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            // Runs what the network threads have posted so far; the sleep gives them time to post
            // more.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    @Test
    fun phpLinkAndWupReportGoThroughTheAppsServices() {
        // PHP: the link request of LinkServiceImpl, answered with the privacy link.
        var link: ApiResponse<LinkRsp>? = null
        LinkServiceImpl.GetLinkManager.requestLink("privacy") { link = it }
        await { link != null }
        assertEquals(1, link!!.data!!.code)
        // The link is built on the server's own url, so it changes with the port chosen.
        assertEquals(server.url() + "/files/privacy.html", link!!.data!!.data!!.linkUrl)
        assertEquals(true, link!!.data!!.data!!.showAgreements)

        // WUP: ReportServiceImpl's report of a play.
        val code = Axis.getService(ReportService::class.java)!!
            .reportVideoPlay(12, 0, "mv1001", "mv").blockingFirst()
        assertEquals(0, code)
        // The server records each WUP call with its function name and decoded request; single
        // fails if reportVideoPlay was sent zero times or more than once.
        val report = server.reports().single { it["function"] == "reportVideoPlay" }
        // The 12 and "mv1001" passed to reportVideoPlay come back as iDuration and sMaterialId.
        assertEquals(12, (report["request"] as JsonObject)["iDuration"].asInt)
        assertEquals("mv1001", (report["request"] as JsonObject)["sMaterialId"].asString)
    }

    @Test
    fun refusedConnectionReachesTheCallerAsAnError() {
        // A server that has stopped: its port refuses the connection.
        val gone = StandInServer.start(0).also { it.stop() }
        // Overrides the url set in start(); stop() clears the property after the test.
        System.setProperty(HostInterceptor.SERVER_URL, gone.url())
        var result: ApiResponse<LinkRsp>? = null
        LinkServiceImpl.GetLinkManager.requestLink("privacy") { result = it }
        await { result != null }
        // A refused connection gives no data and an IOException as the error.
        assertNull(result!!.data)
        assertTrue(result!!.error is IOException)
    }

    @Test
    fun theStartsLocationRequestPlacesTheDeviceInTheServersCountry() {
        // Cleared first, so await only passes once the fetch writes a new value.
        BasePush.getInstance().setLocation("")
        MainViewModel(RuntimeEnvironment.getApplication()).fetchLocation()
        await { !BasePush.getInstance().location.isNullOrEmpty() }
        // LocationServiceImpl over the LOCATION host; with no city, the country (launch.json's) is the location.
        assertEquals("US", BasePush.getInstance().location)
    }
}
