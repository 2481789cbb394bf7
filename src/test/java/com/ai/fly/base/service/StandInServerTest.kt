package com.ai.fly.base.service

import com.ai.fly.base.wup.VF.LoginReq
import com.ai.fly.base.wup.VF.ReportVideoPlayReq
import com.ai.fly.login.LoginRetrofitApi
import com.ai.fly.utils.link.LinkRsp
import com.dralavo.net.wup.converter.WupConverterFactory
import com.google.gson.JsonObject
import com.mv.maker.server.StandInServer
import com.yy.mobile.http.HostInterceptor
import io.reactivex.Observable
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.RetrofitEx
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The app's PHP and WUP Retrofit, built as CommonServiceImpl builds them (it is not in the build
 * yet: it needs AppConfig2), against the stand-in server that app.server.url points them at.
 */
class StandInServerTest {

    /** As com.ai.fly.utils.link.LinkApi, which is not on this branch yet. */
    interface LinkApi {
        @GET("/index.php?r=vfly/getLink")
        fun getLink(@Query("type") linkType: String): Observable<LinkRsp>
    }

    private val server = StandInServer.start(0).also { System.setProperty(HostInterceptor.SERVER_URL, it.url()) }
    private val client = OkHttpClient.Builder().addInterceptor(HostInterceptor()).build()
    private val php = RetrofitEx.Builder().client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .baseUrl("https://php.example").build()
    private val wup = RetrofitEx.Builder()
        .addConverterFactory(WupConverterFactory.create("vfui", null))
        .client(client)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .baseUrl("https://wup.example").build()

    @After
    fun stop() {
        System.clearProperty(HostInterceptor.SERVER_URL)
        server.stop()
    }

    @Test
    fun phpAndWupCallsComeBackParsed() {
        val link = php.create(LinkApi::class.java).getLink("privacy").blockingFirst()
        assertEquals(1, link.code)
        assertEquals(server.url() + "/files/privacy.html", link.data!!.linkUrl)
        assertEquals(true, link.data!!.showAgreements)

        val code = wup.create(ReportServiceImpl.VideoReportServiceApi::class.java)
            .reportVideoPlay(ReportVideoPlayReq().apply { sMaterialId = "mv1001"; iDuration = 12 }).blockingFirst()
        assertEquals(0, code)
        val report = server.reports().single()
        assertEquals("reportVideoPlay", report["function"])
        assertEquals(12, (report["request"] as JsonObject)["iDuration"].asInt)
    }

    @Test
    fun failuresComeBackAsTheCallersCheckThem() {
        // LoginServiceImpl reads -1 as "Check token failed"; LinkServiceImpl keeps only code 1.
        val login = wup.create(LoginRetrofitApi::class.java)
            .login(LoginReq().apply { sOpenId = "open"; sIdToken = "token" }).blockingFirst()
        assertEquals(-1, login.code)
        assertEquals("Check token failed", login.data!!.sMsg)

        assertEquals(-1, php.create(LinkApi::class.java).getLink("terms").blockingFirst().code)
    }
}
