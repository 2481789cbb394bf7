/*
 * Runs one download through FileTransferCenter against a loopback HttpServer, follows the statuses
 * its TransferListener reports, then removes the task. Statuses go into a blocking queue because
 * they arrive from other threads, and the test polls until both awaited kinds have come. The
 * ProcessCallback keeps a count of tasks in running.
 */
package tv.athena.filetransfer.impl.download

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import transfer.FileTransferTask
import transferapi.ProcessCallback
import transferapi.TransferListener
import tv.athena.filetransfer.api.DownloadInfo

@RunWith(RobolectricTestRunner::class)
class FileTransferCenterTest {

    private val dir: File = Files.createTempDirectory("ft").toFile()

    @Test
    fun downloadTaskReportsStartProgressAndTheFile() {
        // Bytes cycle through 0..252, so an out-of-place chunk fails the content check.
        val content = ByteArray(200_000) { (it % 253).toByte() }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/files/c.bin") { exchange ->
            exchange.sendResponseHeaders(200, content.size.toLong())
            exchange.responseBody.use { it.write(content) }
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/files/c.bin"
            val statuses = LinkedBlockingQueue<Pair<Int, Any>>()
            var running = 0
            val center = FileTransferCenter(object : ProcessCallback {
                override fun onTaskStart() { running++ }
                override fun onTaskEnd() { running-- }
            }, object : TransferListener {
                override fun onStatusChanged(url: String, status: Int, o: Any) { statuses.add(status to o) }
            })

            center.createTask(FileTransferTask(url, 1001, 2001, DownloadInfo(url, dir.path, "c.bin", true)))

            val seen = mutableListOf<Pair<Int, Any>>()
            // The start status (1001) is sent after the queue took the task, so it may come after
            // the first progress.
            while (seen.none { it.first == 1006 || it.first == 1007 } || seen.none { it.first == 1001 }) {
                // Each poll waits up to 30 s, and a null result means nothing more arrived, so the
                // test fails rather than looping forever.
                seen.add(statuses.poll(30, TimeUnit.SECONDS) ?: throw AssertionError("no status within 30 s"))
            }
            assertTrue(seen.contains(1001 to true))
            // The first status of 1006 or 1007 must be 1006, carrying the saved file's path.
            assertEquals(1006 to File(dir, "c.bin").path, seen.first { it.first == 1006 || it.first == 1007 })
            assertTrue(content.contentEquals(File(dir, "c.bin").readBytes()))
            // The task is still counted after its file is complete, and only removeTask ends it.
            assertEquals(1, running)

            center.removeTask(url, true)
            assertEquals(0, running)
            // Removing with true also deletes the downloaded file.
            assertTrue(!File(dir, "c.bin").exists())
        } finally {
            server.stop(0)
        }
    }
}
