package com.dralavo.venus

import com.ai.fly.start.waitFor
import com.dralavo.commonutil.util.PrefUtils
import com.dralavo.venus.bean.VenusErrorCode
import com.dralavo.venus.bean.VenusErrorInfo
import com.mv.maker.server.StandInServer
import com.yy.mobile.http.HostInterceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.athena.core.axis.Axis
import tv.athena.core.axis.AxisCenter
import java.io.File

/** The Venus models, from the stand-in server's venus_models.json, through the app's VenusResourceService. */
@RunWith(RobolectricTestRunner::class)
class VenusResourceServiceTest {

    /**
     * The property is set in the same initializer as the server start, so it is in place before
     * any test asks Axis for the service.
     */
    private val server = StandInServer.start(0).also { System.setProperty(HostInterceptor.SERVER_URL, it.url()) }
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        // Without this, a later Axis.getService could hand back this test's service with its
        // listener still registered.
        AxisCenter.removeAxisPoint(VenusResourceService::class.java)
        System.clearProperty(HostInterceptor.SERVER_URL)
        server.stop()
    }

    /**
     * validModelTypeList answers with the types given here; a success with null files is stored as
     * an empty list, and a failure's info is stored even when it is null.
     */
    private class Listener(private vararg val types: String) : VenusListener {
        val ready = HashMap<String, List<String>>()
        val failed = HashMap<String, VenusErrorInfo?>()
        override fun validModelTypeList() = arrayOf(*types)
        override fun onSingleVenusSuccess(venusType: String, files: Array<String>?) {
            ready[venusType] = files.orEmpty().toList()
        }
        override fun onSingleVenusLoading(venusType: String, progress: Float) {}
        override fun onSingleVenusFail(venusType: String, throwable: Throwable?, venusErrorInfo: VenusErrorInfo?) {
            failed[venusType] = venusErrorInfo
        }
    }

    /** The app's service, started as ManagerInitTask does; the model list it cached for a day is forgotten. */
    private fun service(listener: Listener): VenusResourceService {
        PrefUtils.putLong("KEY_SAVE_TIME", 0L)
        // The !! fails the test at once if no implementation is bound; init runs before register,
        // in that order.
        return Axis.getService(VenusResourceService::class.java)!!.apply { init(app); register(listener) }
    }

    @Test
    fun loadsAModelAndKeepsItInItsDatabase() {
        val listener = Listener("vn2Face")
        val service = service(listener)
        service.startLoad("test", "vn2Face")
        waitFor("vn2Face ready") { listener.ready.containsKey("vn2Face") }

        val files = listener.ready["vn2Face"]!!
        // The model lands under filesDir as venusResource/<type>/<version>/<type>.vnmodel, here
        // venusResource/vn2Face/1.0/vn2Face.vnmodel.
        assertEquals(listOf(File(app.filesDir, "venusResource/vn2Face/1.0/vn2Face.vnmodel").path), files)
        assertEquals("stand-in Venus model vn2Face 1.0\n", File(files[0]).readText())
        // The service's own answer lists the same paths that the listener got.
        assertEquals(files, service.getVenusModelHadLoad("vn2Face")!!.toList())
        assertEquals("1.0", service.getVenusModelBean("vn2Face")!!.version)

        // Another start with the server gone: the model list fails, the model in venus_model stays ready.
        server.stop()
        // A new service instance is needed so that init runs again with the server gone.
        AxisCenter.removeAxisPoint(VenusResourceService::class.java)
        val again = Listener("vn2Face")
        service(again).startLoad("test", "vn2Face")
        // The wait ends on either outcome, so a failure is caught by the assertion below rather
        // than by a timeout.
        waitFor("vn2Face from the database") { again.ready.isNotEmpty() || again.failed.isNotEmpty() }
        assertEquals(mapOf("vn2Face" to files), again.ready)
    }

    @Test
    fun aModelTheServerDoesNotListIsMissing() {
        // Only vn2Tattoo is started; vn2Face is listed too, but only to check that nothing is
        // reported for it.
        val listener = Listener("vn2Face", "vn2Tattoo")
        service(listener).startLoad("test", "vn2Tattoo")
        waitFor("vn2Tattoo failed") { listener.failed.isNotEmpty() }
        assertEquals(VenusErrorCode.MODEL_MISSING, listener.failed["vn2Tattoo"]!!.errorCode)
        assertNull(listener.ready["vn2Tattoo"])
    }

    @Test
    fun aRefusedDownloadFailsTheModel() {
        val listener = Listener("venus", "vn2Hair")
        val service = service(listener)
        // Loading one model first makes sure the model list has been fetched while the server was
        // still up.
        service.startLoad("test", "venus")
        waitFor("venus ready") { listener.ready.containsKey("venus") }

        // The list is synced; the zip's host now refuses the connection.
        server.stop()
        service.startLoad("test", "vn2Hair")
        waitFor("vn2Hair failed") { listener.failed.isNotEmpty() }
        val error = listener.failed["vn2Hair"]!!
        assertEquals(VenusErrorCode.DOWNLOAD_FAILED, error.errorCode)
        // url() still gives the stopped server's address, which the error reports as the zip path
        // files/venus/vn2Hair-1.0.zip.
        assertEquals(server.url() + "/files/venus/vn2Hair-1.0.zip", error.url)
        // A failed download leaves nothing recorded as loaded for that type.
        assertNull(service.getVenusModelHadLoad("vn2Hair"))
    }
}
