package tv.athena.config.manager

import android.os.Looper
import app.keys.KeyChangeListener
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.ai.fly.base.netintercepter.DomainManager
import com.yy.mobile.http.HostInterceptor
import tv.athena.config.manager.event.RefreshConfigEvent
import tv.athena.core.sly.Sly

@RunWith(RobolectricTestRunner::class)
class AppConfigTest {

    @Test
    fun fetchesTheConfigFromTheServerAndTellsListenersOfChangedKeys() {
        var request = ""
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/config/v1/getConfig") { exchange ->
            request = exchange.requestMethod + " " + exchange.requestBody.reader().readText()
            val body = """{"code":0,"bssCode":"mvmaker","bssVersion":3,"data":{"greeting":"hello","retries":"4","domain_map":"[{\"a.example\":\"b.example\"}]"}}""".toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val changed = ArrayList<String>()
            // As the main screen's first resume does: its listener takes itself off on the first
            // domain_map change, and a listener after it must still be told.
            DomainManager.register()
            val domainMapChanged = ArrayList<String>()
            AppConfig.addCallBack("domain_map", object : KeyChangeListener {
                override fun keyChanged(key: String) {
                    domainMapChanged.add(key)
                }
            })
            AppConfig.addCallBack("greeting", object : KeyChangeListener {
                override fun keyChanged(key: String) {
                    changed.add(key)
                }
            })
            // App has run AppConfig.init; its config host is pointed at this server, and a refresh asked for.
            System.setProperty(HostInterceptor.SERVER_URL, "http://127.0.0.1:${server.address.port}")
            Sly.postMessage(RefreshConfigEvent())

            val end = System.currentTimeMillis() + 10_000
            while ((changed.isEmpty() || domainMapChanged.isEmpty() || AppConfig.getInt("retries", 0) != 4) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            // Robolectric makes an App (so an AppConfig.init) per test, and each of their config
            // loaders tells of the change; every call carries the new value.
            assertTrue(changed.isNotEmpty() && changed.all { it == "hello" })
            assertEquals(4, AppConfig.getInt("retries", 0))
            assertTrue(domainMapChanged.isNotEmpty())
            assertEquals("b.example", DomainManager.findTargetDomain("a.example"))
            assertTrue(request, request.startsWith("POST ") && request.contains("bssCode=mvmaker") && request.contains("bssMode=all"))
        } finally {
            System.clearProperty(HostInterceptor.SERVER_URL)
            server.stop(0)
        }
    }
}
