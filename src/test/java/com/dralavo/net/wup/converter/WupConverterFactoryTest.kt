/*
 * Builds a Retrofit client whose converter is WupConverterFactory with "vfui" and a provider of
 * user id 77. Its last OkHttp interceptor answers every call itself: it records the request and
 * replies with a Jce stream holding replyCode at tag 0 and, when set, replyBody at tag 1. Each
 * test sets the reply fields, makes a call, then decodes the recorded request body tag by tag.
 * HostInterceptor runs before the answering interceptor, so a SERVER_URL property changes the
 * requested URL; @After clears the property.
 */
package com.dralavo.net.wup.converter

import com.ai.fly.base.service.VideoReportServiceApi_Internal
import com.ai.fly.base.wup.VF.LoginReq
import com.ai.fly.base.wup.VF.LoginRsp
import com.ai.fly.base.wup.VF.ReportVideoPlayReq
import com.ai.fly.base.wup.VF.UserId
import com.ai.fly.login.LoginRetrofitApi
import com.duowan.taf.jce.JceInputStream
import com.duowan.taf.jce.JceOutputStream
import com.yy.mobile.http.HostInterceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.RetrofitEx
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/** A fake server at the end of the client's chain decodes the packet as the stand-in server will. */
class WupConverterFactoryTest {

    /**
     * Each call appends its request here; each test expects exactly one.
     */
    private val requests = mutableListOf<Request>()
    private var replyCode = 0
    private var replyBody: ByteArray? = null

    private val api = RetrofitEx.Builder()
        .addConverterFactory(WupConverterFactory.create("vfui", object : UserIdProvider {
            override fun provideUserId() = UserId().apply { lUid = 77 }
        }))
        .client(OkHttpClient.Builder().addInterceptor(HostInterceptor()).addInterceptor { chain ->
            requests += chain.request()
            val os = JceOutputStream()
            os.write(replyCode, 0)
            // Tag 1 is left out when replyBody is null, as in the integer test.
            replyBody?.let { os.write(it, 1) }
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/x-wup"), os.toByteArray())).build()
        }.build())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .baseUrl("https://wup.example")
        .build()

    @After
    fun clearHost() {
        System.clearProperty(HostInterceptor.SERVER_URL)
    }

    @Test
    fun wrapsTheRequestAndUnwrapsCodeAndStruct() {
        replyCode = -2
        // The struct's serialised bytes become tag 1, which the converter must turn back into
        // result.data.
        replyBody = LoginRsp().apply { sToken = "tok" }.toByteArray()

        val result = api.create(LoginRetrofitApi::class.java)
            .login(LoginReq().apply { iLoginMethod = 2; sOpenId = "open" }).blockingFirst()

        assertEquals(-2, result.code)
        assertEquals("tok", result.data!!.sToken)
        val request = requests.single()
        assertEquals("POST", request.method())
        // With no host property set, the request goes to the base URL as given.
        assertEquals("https://wup.example/", request.url().toString())
        val packet = JceInputStream(Buffer().also { request.body()!!.writeTo(it) }.readByteArray())
        // The packet's tag 0 must read "mvui" and its tag 1 the method name.
        assertEquals("mvui", packet.readString(0, true))
        assertEquals("login", packet.readString(1, true))
        // Tag 2 carries the request struct's bytes, read back into a fresh LoginReq.
        val req = LoginReq().apply { readFrom(JceInputStream(packet.read(null as ByteArray?, 2, true))) }
        assertEquals(2, req.iLoginMethod)
        assertEquals("open", req.sOpenId)
        // Tag 3 carries the provider's UserId, so lUid comes back as 77.
        val userId = UserId().apply { readFrom(JceInputStream(packet.read(null as ByteArray?, 3, true))) }
        assertEquals(77L, userId.lUid)
    }

    @Test
    fun integerCallsGetTheCodeAndTheHostSettingMovesEveryRequest() {
        // The property includes a path, and the request URL becomes that path plus a trailing
        // slash.
        System.setProperty(HostInterceptor.SERVER_URL, "http://127.0.0.1:8080/stand-in")
        replyCode = 5

        val code = api.create(VideoReportServiceApi_Internal::class.java)
            .reportVideoPlay(ReportVideoPlayReq()).blockingFirst()

        // An Integer-returning API gets the reply code itself, here 5.
        assertEquals(5, code)
        assertEquals("http://127.0.0.1:8080/stand-in/", requests.single().url().toString())
    }
}
