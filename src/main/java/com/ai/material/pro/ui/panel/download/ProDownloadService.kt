/*
 * Downloads files through Downloader and tracks each running download under a string tag in
 * mCurDisposableMap, so isDownloading, cancel and cancelAllTask all work by tag. The single-task
 * startTask keys work by the hash of the task path, skips files that already exist, and sends
 * start, progress, success and failure to every listener added with register. The list startTask
 * keys work by the hash of all paths joined together. It first splits the tasks in the background,
 * then sends only the pending ones to downloadMulti and reports to the one listener passed in. A
 * tag's entry is added when the work subscribes and removed on success, failure or cancel.
 */
package com.ai.material.pro.ui.panel.download

import android.os.Environment
import android.text.TextUtils
import com.dralavo.arch.observable.ObservableOnSubscribeEx
import com.dralavo.commonutil.util.HashUtil
import com.dralavo.storage.downloader.DownloadCallback
import com.dralavo.storage.downloader.DownloadResult
import com.dralavo.storage.downloader.DownloadFileResult
import com.dralavo.storage.downloader.Downloader
import com.dralavo.storage.downloader.RequestException
import com.dralavo.storage.downloader.util.TransformerUtil
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.Collections
import app.log2.LogFacade
import tv.athena.util.RuntimeInfo

/**
 * 下载管理
 */
object ProDownloadService {
    /**
     * Log tag used only for the progress line in downloaderMultiTask.
     */
    private const val TAG = "ProDownloadService"

    /**
     * 用来存储所有的下载任务集合
     */
    private val mCurDisposableMap: MutableMap<String, Disposable?> =
        Collections.synchronizedMap(HashMap<String, Disposable?>())

    /**
     * 下载事件返回感知
     */
    private val allDownloadListenerList =
        Collections.synchronizedList(ArrayList<ProDownloadListener<BaseDownloadTask<*>>>())

    // 存储根路径
    private var DEFAULT_SAVE_ROOT_PATH: String? = null

    /**
     * 添加请求
     */
    private fun addDisposableToMap(key: String, disposableToMap: Disposable?) {
        // Putting an existing key replaces its disposable without disposing the old one.
        synchronized(mCurDisposableMap) {
            mCurDisposableMap.put(key, disposableToMap)
        }
    }

    /**
     * 多文件下载
     */
    private fun downloaderMultiTask(
        multiDownLoadTag: String,
        componentListener: ProDownloadListener<List<BaseDownloadTask<*>>>,
        pairBaseDownloadTask: Pair<List<BaseDownloadTask<*>>, List<BaseDownloadTask<*>>>
    ) {
        // urlList and pathList are parallel: index i of each comes from the same pending task in
        // pairBaseDownloadTask.second.
        val urlList = mutableListOf<String>()
        val pathList = mutableListOf<String>()
        for (task in pairBaseDownloadTask.second) {
            urlList.add(task.url)
            pathList.add(task.path)
        }
        Downloader.downloadMulti(multiDownLoadTag, urlList, pathList, object : DownloadCallback<DownloadResult> {
            override fun onLoading(tag: Any?, result: DownloadResult) {
                super.onLoading(tag, result)
                LogFacade.d(
                    TAG,
                    "onLoading:progress=${result.progress}"
                )
                // The progress is the single value from DownloadResult for the whole pending list,
                // not a per-task value.
                componentListener.onLoading(multiDownLoadTag, pairBaseDownloadTask.second, result.progress)
            }

            override fun onFailure(tag: Any?, result: DownloadResult?) {
                // Removing the tag also calls Downloader.cancel on it, so a finished group is
                // cancelled and disposed before the listener runs.
                removeDisposableFromMap(multiDownLoadTag)
                // Each completed entry is matched back to a pending task by both url and path; the
                // first match gets the status and is appended to pair.first, which must be a
                // MutableList at runtime for the cast to hold. Entries with no match are skipped.
                result?.completed?.forEach { downloadResultSimple ->
                    pairBaseDownloadTask.second.firstOrNull {
                        it.url == downloadResultSimple.url && it.path == downloadResultSimple.path
                    }?.let {
                        it.status = downloadResultSimple.status
                        (pairBaseDownloadTask.first as MutableList<BaseDownloadTask<*>>).add(it)
                    }
                }
                // Uses the first failed entry's error; a null or empty failed list, or a null
                // error, falls back to RequestException(-10008).
                val error = if ((result?.failed?.size ?: 0) > 0) {
                    result?.failed?.get(0)?.error ?: RequestException(-10008, "download error")
                } else {
                    RequestException(-10008, "download error")
                }
                // The listener receives pair.first, which holds the already-done tasks plus those
                // completed in this run, not the failed ones.
                componentListener.onFailure(multiDownLoadTag, pairBaseDownloadTask.first, error)
            }

            override fun onSuccess(tag: Any?, result: DownloadResult?) {
                removeDisposableFromMap(multiDownLoadTag)
                result?.completed?.forEach { downloadResultSimple ->
                    pairBaseDownloadTask.second.firstOrNull {
                        it.url == downloadResultSimple.url && it.path == downloadResultSimple.path
                    }?.let {
                        it.status = downloadResultSimple.status
                        (pairBaseDownloadTask.first as MutableList<BaseDownloadTask<*>>).add(it)
                    }
                }
                // As in onFailure, pair.first now holds the earlier done tasks plus every pending
                // task matched in result.completed.
                componentListener.onSuccess(multiDownLoadTag, pairBaseDownloadTask.first)
            }
        })
    }

    /**
     * 从url中获取当前文件扩展名
     */
    private fun getFileSuffix(url: String): String {
        var target: String = ""
        val indexStart = url.lastIndexOf(".")
        if (indexStart != -1) {
            target = url.substring(indexStart)
            if (!TextUtils.isEmpty(target)) {
                // 存在获取后面的参数的问题(eg:http://cdn.example/abc/1122.jpg?VER=g-23)
                if (target?.indexOf("?") != -1) {
                    target = target.substring(0, target.indexOf("?"))
                }
            }
        }
        return target
    }

    /**
     * 返回多文件下载任务分组
     * Pair.first 已完成的任务
     * Pair.second 待下载的任务
     */
    private fun observableOnSubscribeExMulti(list: List<BaseDownloadTask<*>>): ObservableOnSubscribeEx<Pair<List<BaseDownloadTask<*>>, List<BaseDownloadTask<*>>>> =
        ObservableOnSubscribeExMulti(list)

    /**
     * 感知下载开始
     */
    private fun onCallStart(tag: Any?, downloadTask: BaseDownloadTask<*>) {
        // Listeners are called while the list lock is held, so register and unRegister wait until
        // the loop ends.
        synchronized(allDownloadListenerList) {
            for (listener in allDownloadListenerList) {
                listener?.onStart(tag, downloadTask)
            }
        }
    }

    /**
     * 移除下载简单任务
     */
    private fun removeDisposableFromMap(key: String) {
        // Cancels in Downloader, disposes the stored disposable, then drops the key, all under the
        // map lock, so isDownloading turns false only after the work is stopped.
        synchronized(mCurDisposableMap) {
            removeDisposableFromMapInternal(key)
            mCurDisposableMap.remove(key)
        }
    }

    /**
     * 移除下载简单任务(内部方法)
     */
    private fun removeDisposableFromMapInternal(key: String) {
        // 1.移除下载
        Downloader.cancel(key)
        // 2.移除请求
        if (mCurDisposableMap.containsKey(key)) {
            val disposable: Disposable? = mCurDisposableMap[key]
            if (disposable != null && !disposable.isDisposed) {
                disposable?.dispose()
            }
        }
    }

    /**
     * 取消请求
     */
    fun cancel(downloadTag: String) {
        // An unknown tag does nothing, not even Downloader.cancel.
        if (isDownloading(downloadTag)) {
            removeDisposableFromMap(downloadTag)
        }
    }

    /**
     * 取消所有请求
     */
    fun cancelAllTask() {
        synchronized(mCurDisposableMap) {
            // Uses the internal variant so the map is not changed while it is being iterated; the
            // map is cleared once after the loop.
            for ((key) in mCurDisposableMap) {
                removeDisposableFromMapInternal(key)
            }
            mCurDisposableMap.clear()
        }
    }

    /**
     * 生成target 路径名称
     */
    fun createPath(curTime: Long, type: String, url: String): String {
        // Example: type "img", curTime 1000 and a URL ending in ".png" give "<root>/img_1000_<hash
        // of url>.png".
        return getDefaultSaveRootPath().plus(File.separator).plus(
            type.plus(
                "_"
            ).plus(curTime).plus("_").plus(HashUtil.hash(url))
        ).plus(
            getFileSuffix(url)
        )
    }

    /**
     * 默认文件保存路径
     */
    fun getDefaultSaveRootPath(): String? {
        // The order is the path set by setDefaultSaveRootPath, then the app's external cache dir,
        // then the system download cache dir.
        return if (!TextUtils.isEmpty(DEFAULT_SAVE_ROOT_PATH)) {
            DEFAULT_SAVE_ROOT_PATH
        } else {
            if (RuntimeInfo.appContext.externalCacheDir == null) {
                Environment.getDownloadCacheDirectory().absolutePath
            } else {
                RuntimeInfo.appContext.externalCacheDir?.getAbsolutePath()
            }
        }
    }

    /**
     * 是否下载
     */
    fun isDownloading(downloadTag: String): Boolean {
        // A tag counts as downloading from onSubscribe until a terminal callback or cancel removes
        // it.
        synchronized(mCurDisposableMap) { return mCurDisposableMap.containsKey(downloadTag) }
    }

    /**
     * 感知下载失败
     */
    fun onCallFailure(tag: Any?, downloadTask: BaseDownloadTask<*>?, error: Throwable?) {
        synchronized(allDownloadListenerList) {
            for (listener in allDownloadListenerList) {
                listener?.onFailure(tag, downloadTask, error)
            }
        }
    }

    /**
     * 感知下载中
     */
    fun onCallLoading(tag: Any?, downloadTask: BaseDownloadTask<*>?, progress: Float) {
        synchronized(allDownloadListenerList) {
            for (listener in allDownloadListenerList) {
                listener?.onLoading(tag, downloadTask, progress)
            }
        }
    }

    /**
     * 感知下载成功
     */
    fun onCallSuccess(tag: Any?, downloadTask: BaseDownloadTask<*>?) {
        synchronized(allDownloadListenerList) {
            for (listener in allDownloadListenerList) {
                listener?.onSuccess(tag, downloadTask)
            }
        }
    }

    /**
     * 注册通知
     */
    fun register(componentListener: ProDownloadListener<BaseDownloadTask<*>>) {
        synchronized(allDownloadListenerList) {
            // The same listener is never added twice.
            if (!allDownloadListenerList.contains(componentListener)) {
                allDownloadListenerList.add(componentListener)
            }
        }
    }

    /**
     * 设置默认文件保存路径
     */
    fun setDefaultSaveRootPath(path: String?) {
        // Passing null or "" brings back the cache-dir fallback in getDefaultSaveRootPath.
        DEFAULT_SAVE_ROOT_PATH = path
    }

    /**
     * 开始多文件下载任务
     */
    fun startTask(
        taskList: List<BaseDownloadTask<*>>,
        multiComponentListener: ProDownloadListener<List<BaseDownloadTask<*>>>
    ): String {
        if (taskList.size > 0) {
            val buffer = StringBuilder()
            taskList.forEach {
                buffer.append(it.path)
            }
            // The paths are joined in list order with no separator, so the same tasks in the same
            // order always give the same tag.
            val multiDownLoadTag = HashUtil.hash(buffer.toString())
            // onSubscribe stores the disposable under the tag before the grouping emits, so
            // cancel(tag) can stop the grouping step too.
            Observable.create(observableOnSubscribeExMulti(taskList)).compose(TransformerUtil.observableTransformer()).subscribe(object :
                Observer<Pair<List<BaseDownloadTask<*>>, List<BaseDownloadTask<*>>>> {
                override fun onError(e: Throwable) {
                    removeDisposableFromMap(multiDownLoadTag)
                    multiComponentListener.onFailure(multiDownLoadTag, taskList, e)
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposableToMap(multiDownLoadTag, d)
                    multiComponentListener.onStart(multiDownLoadTag, taskList)
                }

                override fun onNext(pairBaseDownloadTask: Pair<List<BaseDownloadTask<*>>, List<BaseDownloadTask<*>>>) {
                    // When nothing is pending, success is reported with the already-done list and
                    // Downloader is never called.
                    if (pairBaseDownloadTask.second.isEmpty()) {
                        removeDisposableFromMap(multiDownLoadTag)
                        multiComponentListener.onSuccess(multiDownLoadTag, pairBaseDownloadTask.first)
                        return
                    }
                    downloaderMultiTask(multiDownLoadTag, multiComponentListener, pairBaseDownloadTask)
                }

                // Nothing to do here: the tag is removed in onError, in the empty-pending branch
                // or in downloaderMultiTask's callbacks.
                override fun onComplete() {}
            })
            return multiDownLoadTag
        } else {
            // An empty list fails at once with tag "", and "" is also returned.
            multiComponentListener.onFailure(
                "",
                taskList,
                RequestException(-10008, "list is null")
            )
        }
        return ""
    }

    /**
     * 取消注册通知
     */
    fun unRegister(componentListener: ProDownloadListener<BaseDownloadTask<*>>) {
        synchronized(allDownloadListenerList) {
            if (allDownloadListenerList.contains(componentListener)) {
                allDownloadListenerList.remove(componentListener)
            }
        }
    }

    /**
     * 执行下载任务
     */
    fun startTask(task: BaseDownloadTask<*>): String {
        // 以 task.path 生成 key
        val downloadTag = HashUtil.hash(task.path);
        // The tag is computed before this check, so an already-present file is reported with the
        // same tag a real download would use.
        val downFile = File(task.path)
        // The file already exists: it is marked done (status 1, progress 1) and success goes to
        // listeners without adding a map entry.
        if (downFile.isFile && downFile.exists()) {
            task.status = 1
            task.progress = 1f
            onCallSuccess(downloadTag, task)
            return downloadTag;
        }
        // 正在下载中
        if (isDownloading(downloadTag)) {
            // No new download and no callback; progress still reaches registered listeners through
            // the running download with this tag.
            task.status = 0
            return downloadTag
        }
        Downloader.download(downloadTag, task.url, task.path, object : DownloadCallback<DownloadFileResult?> {
            override fun onSubscribe(tag: Any?, d: Disposable) {
                super.onSubscribe(tag, d)
                // From here until a terminal callback, isDownloading(downloadTag) is true.
                addDisposableToMap(downloadTag, d)
                task.status = 0
                onCallStart(downloadTag, task)
            }

            override fun onFailure(tag: Any?, result: DownloadFileResult?) {
                removeDisposableFromMap(downloadTag)
                // With a null result the tag is still removed, but no listener is told.
                result?.let {
                    task.status = result.status
                    onCallFailure(downloadTag, task, result.error)
                }
            }

            override fun onLoading(tag: Any?, result: DownloadFileResult?) {
                super.onLoading(tag, result)
                result?.let {
                    task.status = result.status
                    val totalProgress = result.totalSize
                    // A totalSize of 0 leaves progress as it was; e.g. currentSize 512 of
                    // totalSize 2048 gives 0.25.
                    if (totalProgress != 0L) {
                        task.progress = result.currentSize * 1.0f / totalProgress
                    }
                    onCallLoading(downloadTag, task, task.progress)
                }
            }

            override fun onSuccess(tag: Any?, result: DownloadFileResult?) {
                // The tag is removed before listeners hear of success, so a listener calling
                // startTask again for this path sees the file and does not download.
                removeDisposableFromMap(downloadTag)
                result?.let {
                    task.status = result.status
                    task.progress = 1f
                    onCallSuccess(downloadTag, task)
                }
            }
        })
        // The tag is returned right away; the outcome arrives only through registered listeners.
        return downloadTag
    }

}
