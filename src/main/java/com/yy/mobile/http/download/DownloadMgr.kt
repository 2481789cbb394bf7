/*
 * Submits every download at one fixed priority to a single shared dispatcher.
 */
package com.yy.mobile.http.download

import io.reactivex.Observable

/** The app's download queue: one [PriorityDownloadDispatcher] sized by [HttpDownloadSpeedMonitor]. */
object DownloadMgr {

    private const val DEFAULT_PRIORITY = 0

    /**
     * Lazy, so the download limit is read when the first download or limit change arrives.
     */
    private val dispatcher: IDispatcher by lazy { PriorityDownloadDispatcher(HttpDownloadSpeedMonitor.getMaxDownloadCount()) }

    @JvmStatic
    fun getIns(): DownloadMgr = this

    fun downloadWithProgress(url: String, savePath: String): Observable<FileInfo> =
        dispatcher.download(url, savePath, DEFAULT_PRIORITY)

    fun setMaxDownloadingCount(count: Int) {
        dispatcher.setMaxDownloadCount(count)
    }
}
