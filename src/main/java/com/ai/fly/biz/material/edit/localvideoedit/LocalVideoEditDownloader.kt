package com.ai.fly.biz.material.edit.localvideoedit

import com.ai.fly.biz.material.DownloadProgressListener
import com.dralavo.storage.downloader.DownloadProgress
import com.dralavo.storage.downloader.Downloader
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/** Fetches a local-video template's package and unpacks it for the editor. */
object LocalVideoEditDownloader {

    /**
     * Downloads [url] to [savePath], reporting each progress step to [listener] on the main thread,
     * then unpacks the package into [outDir]. Emits [outDir] once unpacked.
     */
    @JvmStatic
    fun downloadAndUnzip(
        url: String?,
        savePath: String?,
        outDir: String?,
        listener: DownloadProgressListener<DownloadProgress<*>>?
    ): Observable<Any> {
        if (url.isNullOrEmpty() || savePath.isNullOrEmpty() || outDir.isNullOrEmpty()) {
            return Observable.error(IllegalArgumentException("download of $url to $savePath / $outDir"))
        }
        return Downloader.download(url, savePath)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { listener?.onLoading(url, it) }
            .filter { it.isComplete }
            .take(1)
            .switchIfEmpty(Observable.error(IllegalStateException("download of $url did not complete")))
            .flatMap { LocalVideoResourceUtils.unzip(url, savePath, outDir) }
    }
}
