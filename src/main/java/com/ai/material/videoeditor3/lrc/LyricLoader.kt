package com.ai.material.videoeditor3.lrc

import com.yy.mobile.http.download.DownloadMgr
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import app.log2.LogFacade
import tv.athena.util.RuntimeInfo
import java.io.File

/**
 * Fetches a lyric file into the cache and hands its local path to the caller on the main thread.
 * One load runs per tag; a new load or cancel under the same tag drops the previous one.
 */
class LyricLoader private constructor() {

    companion object {
        private const val TAG = "LyricLoader"

        private val instance = LyricLoader()

        @JvmStatic
        fun getInstance(): LyricLoader = instance
    }

    private val loads = HashMap<String, Disposable>()

    /**
     * A local path that exists is handed back at once. A music without lyric, or whose lyric fails
     * to download, gets "" back, so its caller goes on without a lyric.
     */
    fun load(tag: String, url: String?, callback: (String) -> Unit) {
        cancel(tag)
        if (url.isNullOrEmpty()) {
            callback("")
            return
        }
        val local = File(url)
        if (local.isFile) {
            callback(local.absolutePath)
            return
        }
        val dir = File(RuntimeInfo.appContext.cacheDir, "lyric")
        dir.mkdirs()
        val target = File(dir, Integer.toHexString(url.hashCode()) + ".lrc")
        val disposable = DownloadMgr.downloadWithProgress(url, target.absolutePath)
            .filter { it.mIsDone && it.mFile != null }
            .take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                synchronized(loads) { loads.remove(tag) }
                callback(it.mFile!!.absolutePath)
            }, {
                synchronized(loads) { loads.remove(tag) }
                LogFacade.errorWithCause(TAG, "load lyric failed: $url", it)
                callback("")
            })
        synchronized(loads) { loads[tag] = disposable }
    }

    fun cancel(tag: String) {
        synchronized(loads) { loads.remove(tag) }?.dispose()
    }
}
