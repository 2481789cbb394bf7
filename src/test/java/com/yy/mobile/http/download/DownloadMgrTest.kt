package com.yy.mobile.http.download

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DownloadMgrTest {

    private val dir: File = Files.createTempDirectory("dl").toFile()

    @Test
    fun downloadLandsTheFile() {
        val content = ByteArray(100_000) { (it % 251).toByte() }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/files/a.bin") { exchange ->
            exchange.sendResponseHeaders(200, content.size.toLong())
            exchange.responseBody.use { it.write(content) }
        }
        server.start()
        try {
            val target = File(dir, "sub/a.bin")
            val states = DownloadMgr.getIns()
                .downloadWithProgress("http://127.0.0.1:${server.address.port}/files/a.bin", target.path)
                .toList().blockingGet()
            val last = states.last()
            assertTrue(last.mIsDone)
            assertEquals(100, last.mProgress)
            assertEquals(target, last.mFile)
            assertTrue(content.contentEquals(target.readBytes()))
            assertFalse(File(dir, "sub/a.bin_tmp").exists())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun refusedConnectionEndsInTheErrorPath() {
        val port = ServerSocket(0).use { it.localPort }
        val observer = DownloadMgr.getIns()
            .downloadWithProgress("http://127.0.0.1:$port/b.bin", File(dir, "b.bin").path).test()
        assertTrue(observer.awaitTerminalEvent(30, TimeUnit.SECONDS))
        observer.assertError { it is DownloadException && it.code == DownloadException.CODE_NETWORK }
        assertFalse(File(dir, "b.bin").exists())
    }
}
