package com.dralavo.davinci.util

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.dralavo.davinci.davinciHttpClient
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest

/**
 * Downloads the pictures of backgrounds and stickers into the editor's bitmap folder, one file per
 * URL, once: a cached URL is not fetched again. Listeners hear on the main thread; each belongs to a
 * tag (the screen that asked), whose listeners [completeTasksForTag] drops.
 */
object DeBitmapLoader {

    interface DownloadListener {
        fun onSuccess(url: String, filepath: String)
        fun onProgress(url: String, progress: Int)
        fun onFailure(url: String, e: Exception)
    }

    private class Task(val call: Call, val listeners: MutableList<Pair<Int, DownloadListener>>)

    private val main = Handler(Looper.getMainLooper())
    private val tasks = HashMap<String, Task>()
    private var dir: File? = null

    @JvmStatic
    fun init(app: Application, dir: File) {
        dir.mkdirs()
        this.dir = dir
    }

    /** The file url is (or will be) saved to. */
    @JvmStatic
    fun getCacheFile(url: String): File {
        val name = BigInteger(1, MessageDigest.getInstance("MD5").digest(url.toByteArray())).toString(16)
        return File(checkNotNull(dir) { "DeBitmapLoader.init was not called" }, name)
    }

    @JvmStatic
    fun isCached(url: String?): Boolean = url != null && dir != null && getCacheFile(url).exists()

    @JvmStatic
    fun isLoading(url: String?): Boolean = synchronized(tasks) { url != null && tasks.containsKey(url) }

    /** Fetches url unless it is being fetched already; listener hears of it either way. */
    @JvmStatic
    fun startDownload(tag: Int, url: String, listener: DownloadListener) {
        synchronized(tasks) {
            tasks[url]?.let {
                it.listeners.add(tag to listener)
                return
            }
            val call = davinciHttpClient.newCall(Request.Builder().url(url).build())
            tasks[url] = Task(call, mutableListOf(tag to listener))
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) = finish(url, e)

                override fun onResponse(call: Call, response: Response) {
                    try {
                        response.use { save(url, it) }
                        finish(url, null)
                    } catch (e: Exception) {
                        finish(url, e)
                    }
                }
            })
        }
    }

    private fun save(url: String, response: Response) {
        if (!response.isSuccessful) throw IOException("HTTP ${response.code()} for $url")
        val body = response.body() ?: throw IOException("no body for $url")
        val target = getCacheFile(url)
        val part = File(target.path + ".part")
        val total = body.contentLength()
        var read = 0L
        body.byteStream().use { input ->
            part.outputStream().use { output ->
                val buffer = ByteArray(16 * 1024)
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    output.write(buffer, 0, n)
                    read += n
                    if (total > 0) notify(url) { it.onProgress(url, (read * 100 / total).toInt()) }
                }
            }
        }
        if (!part.renameTo(target)) throw IOException("cannot save $target")
    }

    private fun finish(url: String, error: Exception?) {
        val task = synchronized(tasks) { tasks.remove(url) } ?: return
        val path = getCacheFile(url).absolutePath
        main.post {
            val listeners = synchronized(tasks) { task.listeners.toList() }
            listeners.forEach { (_, listener) ->
                if (error == null) listener.onSuccess(url, path) else listener.onFailure(url, error)
            }
        }
    }

    private fun notify(url: String, event: (DownloadListener) -> Unit) {
        val listeners = synchronized(tasks) { tasks[url]?.listeners?.toList() } ?: return
        main.post { listeners.forEach { event(it.second) } }
    }

    /** The screen of tag is gone: its listeners hear no more. */
    @JvmStatic
    fun completeTasksForTag(tag: Int) {
        synchronized(tasks) { tasks.values.forEach { task -> task.listeners.removeAll { it.first == tag } } }
    }

    /** The editor closes: the fetches still running are given up, so the next session starts them anew. */
    @JvmStatic
    fun addLoadingUrlsToCompleted() {
        val calls = synchronized(tasks) { tasks.values.map { it.call }.also { tasks.clear() } }
        calls.forEach { it.cancel() }
    }
}
