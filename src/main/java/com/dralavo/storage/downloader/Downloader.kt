package com.dralavo.storage.downloader

import android.content.Context
import com.yy.mobile.http.download.DownloadException
import com.yy.mobile.http.download.DownloadMgr
import com.yy.mobile.http.download.FileInfo
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's download entry: files are fetched by [DownloadMgr]'s queue; this layer keys them by the
 * caller's tag (for [cancel]) and turns the queue's states into callback results on the main thread.
 */
object Downloader {

    /** The code the callers read as "no network". */
    private const val CODE_NO_NETWORK = -10005

    private val tasks = ConcurrentHashMap<Any, CompositeDisposable>()

    private var appContext: Context? = null

    /** Keeps the application context; the queue itself needs none. */
    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext
    }

    /** Progress of one file, ending with a complete state; errors arrive as [RequestException]. */
    @JvmStatic
    fun download(url: String?, path: String): Observable<DownloadProgress<Any?>> =
        DownloadMgr.getIns().downloadWithProgress(url.orEmpty(), path)
            .map { info ->
                DownloadProgress<Any?>(url, path, null).apply {
                    currentSize = info.mProgress.toLong()
                    totalSize = 100L
                    progress = info.mProgress / 100f
                    isComplete = info.mIsDone
                }
            }
            .onErrorResumeNext { e: Throwable -> Observable.error(toRequestException(e)) }

    @JvmStatic
    fun download(tag: Any, url: String?, path: String?, callback: DownloadCallback<in DownloadFileResult>) {
        val result = DownloadFileResult(url, path)
        DownloadMgr.getIns().downloadWithProgress(url.orEmpty(), path.orEmpty())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<FileInfo> {
                private var disposable: Disposable? = null

                override fun onSubscribe(d: Disposable) {
                    disposable = d
                    track(tag, d)
                    callback.onSubscribe(tag, d)
                }

                override fun onNext(info: FileInfo) {
                    setProgress(result, info)
                    if (!info.mIsDone) {
                        callback.onLoading(tag, result)
                    }
                }

                override fun onError(e: Throwable) {
                    untrack(tag, disposable)
                    result.status = 2
                    result.error = toRequestException(e)
                    callback.onFailure(tag, result)
                }

                override fun onComplete() {
                    untrack(tag, disposable)
                    result.status = 1
                    callback.onSuccess(tag, result)
                }
            })
    }

    /** Same as [downloadMulti] without a per-file callback. */
    @JvmStatic
    fun download(tag: Any, urls: List<String>, paths: List<String>, callback: DownloadCallback<in DownloadResult>) {
        downloadMulti(tag, urls, paths, callback)
    }

    /** Same as [downloadMulti] without a per-file callback. */
    @JvmStatic
    fun downloadFiles(tag: Any, urls: List<String>, paths: List<String>, callback: DownloadCallback<in DownloadResult>) {
        downloadMulti(tag, urls, paths, callback)
    }

    /**
     * Downloads urls[i] to paths[i], all at once (the queue limits how many run). Every file runs
     * to its end; then [callback] gets onSuccess, or onFailure when any file failed. [fileCallback]
     * hears each file as it finishes or fails.
     */
    @JvmStatic
    @JvmOverloads
    fun downloadMulti(
        tag: Any, urls: List<String>, paths: List<String>,
        callback: DownloadCallback<in DownloadResult>,
        fileCallback: DownloadCallback<in DownloadFileResult>? = null
    ) {
        val files = urls.indices.map { DownloadFileResult(urls[it], paths[it]) }
        val result = DownloadResult()
        val sources = files.mapIndexed { index, file ->
            DownloadMgr.getIns().downloadWithProgress(file.url, file.path)
                .map { FileEvent(index, it, null) }
                .onErrorReturn { FileEvent(index, null, it) }
        }
        Observable.merge(sources)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<FileEvent> {
                private var disposable: Disposable? = null

                override fun onSubscribe(d: Disposable) {
                    disposable = d
                    track(tag, d)
                    callback.onSubscribe(tag, d)
                }

                override fun onNext(event: FileEvent) {
                    val file = files[event.index]
                    if (event.error != null) {
                        file.status = 2
                        file.error = toRequestException(event.error)
                        result.failed.add(file)
                        if (result.error == null) {
                            result.error = file.error
                        }
                        fileCallback?.onFailure(tag, file)
                        return
                    }
                    val info = event.info!!
                    setProgress(file, info)
                    result.progress = files.sumOf { it.progress.toDouble() }.toFloat() / files.size
                    if (info.mIsDone) {
                        file.status = 1
                        result.completed.add(file)
                        fileCallback?.onSuccess(tag, file)
                    } else {
                        fileCallback?.onLoading(tag, file)
                    }
                    callback.onLoading(tag, result)
                }

                override fun onError(e: Throwable) {
                    // Each file's error is turned into an event above, so this is not reached by them.
                    untrack(tag, disposable)
                    result.error = toRequestException(e)
                    callback.onFailure(tag, result)
                }

                override fun onComplete() {
                    untrack(tag, disposable)
                    if (result.failed.isEmpty()) {
                        callback.onSuccess(tag, result)
                    } else {
                        callback.onFailure(tag, result)
                    }
                }
            })
    }

    /** Stops the downloads started with [tag]. */
    @JvmStatic
    fun cancel(tag: Any) {
        tasks.remove(tag)?.dispose()
    }

    /** Drops the downloads of [tag]; same as [cancel]. */
    @JvmStatic
    fun removeTask(tag: Any) {
        cancel(tag)
    }

    /** Frees what is kept for [tag]; same as [cancel]. */
    @JvmStatic
    fun release(tag: Any) {
        cancel(tag)
    }

    private class FileEvent(val index: Int, val info: FileInfo?, val error: Throwable?)

    private fun setProgress(file: DownloadFileResult, info: FileInfo) {
        file.status = 0
        file.currentSize = info.mProgress.toLong()
        file.totalSize = 100L
        file.progress = info.mProgress / 100f
    }

    private fun track(tag: Any, d: Disposable) {
        tasks.getOrPut(tag) { CompositeDisposable() }.add(d)
    }

    /** A finished download leaves the tag's set; an emptied set is dropped. */
    private fun untrack(tag: Any, d: Disposable?) {
        val set = tasks[tag] ?: return
        if (d != null) {
            set.delete(d)
        }
        if (set.size() == 0) {
            tasks.remove(tag, set)
        }
    }

    private fun toRequestException(e: Throwable): RequestException {
        if (e is RequestException) {
            return e
        }
        val error = DownloadException.transformException(e)
        val code = if (error.code == DownloadException.CODE_NETWORK) CODE_NO_NETWORK else error.code
        return RequestException(code, error.message)
    }
}
