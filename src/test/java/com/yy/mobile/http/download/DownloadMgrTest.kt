/*
 * Runs DownloadMgr against loopback HttpServer instances on free ports and checks the states its
 * streams emit and the files they leave. HeldServer keeps its answers waiting on a latch, so tasks
 * stay in flight while the download limit is raised or one URL is requested twice. Each such test
 * releases the latch and stops the server in finally.
 */
package com.yy.mobile.http.download

import com.ai.fly.start.waitFor
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.nio.file.Files
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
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
        // Bytes cycle through 0..250, and since 251 is prime the pattern never lines up with
        // power-of-two buffer sizes, so a chunk written at a wrong offset fails the content
        // comparison.
        val content = ByteArray(100_000) { (it % 251).toByte() }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/files/a.bin") { exchange ->
            exchange.sendResponseHeaders(200, content.size.toLong())
            exchange.responseBody.use { it.write(content) }
        }
        server.start()
        try {
            val target = File(dir, "sub/a.bin")
            // toList().blockingGet() waits for the stream to complete and returns every state it
            // emitted, in order.
            val states = DownloadMgr.getIns()
                .downloadWithProgress("http://127.0.0.1:${server.address.port}/files/a.bin", target.path)
                .toList().blockingGet()
            val last = states.last()
            assertTrue(last.mIsDone)
            assertEquals(100, last.mProgress)
            assertEquals(target, last.mFile)
            assertTrue(content.contentEquals(target.readBytes()))
            // The finished download must leave no sibling file with the _tmp suffix beside the
            // target.
            assertFalse(File(dir, "sub/a.bin_tmp").exists())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun refusedConnectionEndsInTheErrorPath() {
        // Binding port 0 takes a free port, and closing the socket at once leaves nothing
        // listening there, so the connection is refused.
        val port = ServerSocket(0).use { it.localPort }
        val observer = DownloadMgr.getIns()
            .downloadWithProgress("http://127.0.0.1:$port/b.bin", File(dir, "b.bin").path).test()
        assertTrue(observer.awaitTerminalEvent(30, TimeUnit.SECONDS))
        observer.assertError { it is DownloadException && it.code == DownloadException.CODE_NETWORK }
        assertFalse(File(dir, "b.bin").exists())
    }

    /** A server whose answers wait for [release]; [asked] holds the paths it was asked for. */
    private class HeldServer {
        val release = CountDownLatch(1)
        val asked: MutableSet<String> = ConcurrentHashMap.newKeySet()
        val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // Each exchange gets its own thread. On the default executor a held answer would block
            // the dispatcher, and later requests would never be recorded in asked.
            executor = Executors.newCachedThreadPool()
            createContext("/held/") { exchange ->
                asked.add(exchange.requestURI.path)
                release.await(30, TimeUnit.SECONDS)
                exchange.sendResponseHeaders(200, 1)
                exchange.responseBody.use { it.write(1) }
            }
            start()
        }

        fun url(name: String) = "http://127.0.0.1:${server.address.port}/held/$name"
    }

    @Test
    fun aRaisedLimitStartsTheWaitingTasksInEverySlotItAdds() {
        val held = HeldServer()
        try {
            DownloadMgr.setMaxDownloadingCount(1)
            // With a limit of 1 only t1 reaches the server, and t2 and t3 wait in DownloadMgr.
            val observers = (1..3).map { DownloadMgr.downloadWithProgress(held.url("t$it"), File(dir, "t$it").path).test() }
            waitFor("the first task") { held.asked.size == 1 }
            // Raising the limit to 3 adds two slots, so both waiting tasks must start and asked
            // grows to 3 while t1 is still held.
            DownloadMgr.setMaxDownloadingCount(3)
            waitFor("all three tasks") { held.asked.size == 3 }
            held.release.countDown()
            observers.forEach { assertTrue(it.awaitTerminalEvent(30, TimeUnit.SECONDS)); it.assertComplete() }
        } finally {
            // Counting down a latch that is already released does nothing, so this only matters
            // when an assertion failed before the release.
            held.release.countDown()
            held.server.stop(0)
        }
    }

    @Test
    fun aSecondRequestForARunningUrlEndsInAnErrorAndTheFirstGoesOn() {
        val held = HeldServer()
        try {
            val first = DownloadMgr.downloadWithProgress(held.url("same"), File(dir, "same").path).test()
            waitFor("the first request") { held.asked.size == 1 }
            val second = DownloadMgr.downloadWithProgress(held.url("same"), File(dir, "same2").path).test()
            assertTrue(second.awaitTerminalEvent(10, TimeUnit.SECONDS))
            second.assertError(IllegalStateException::class.java)
            held.release.countDown()
            assertTrue(first.awaitTerminalEvent(30, TimeUnit.SECONDS))
            first.assertComplete()
            // The held server answers with a single byte, so a length of 1 shows the first
            // download wrote its whole body.
            assertEquals(1, File(dir, "same").length())
        } finally {
            held.release.countDown()
            held.server.stop(0)
        }
    }
}
