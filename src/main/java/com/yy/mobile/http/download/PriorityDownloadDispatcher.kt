/*
 * Schedules file downloads by priority and caps how many run at once. Subscribing to download
 * creates a Downloader. addDownloadTask either starts it on a thread pool and adds it to the
 * running queue, or parks it in the ready queue and may ask the weakest running task to cancel
 * itself. When a task's download() returns, finishDownload removes it from running, re-queues it
 * if it was cancelled from inside, fills free slots and checks preemption again. Most methods hold
 * the object lock while they touch the two queues and the limit.
 */
package com.yy.mobile.http.download

import android.text.TextUtils
import app.log2.LogFacade
import concurrency.ThreadFactoryUtil
import com.yy.mobile.http.OkhttpClientMgr
import io.reactivex.Observable
import okhttp3.OkHttpClient
import java.util.PriorityQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * 优先级下载分发器
 * MaxDownloadCount:当前最大同时下载数
 */
class PriorityDownloadDispatcher(private var mMaxRunningTask: Int) :IDispatcher {

    companion object {
        val TAG = "Downloader-Dispatcher"
    }

    /**
     * The comparator is reversed, so peek and poll return the task that compareTo ranks highest.
     * tryDownload starts this task next, and preemption compares against it.
     */
    private val mReadyDownloaders = PriorityQueue(8, Comparator<Downloader> { o1, o2 ->
        o2.compareTo(o1)
    })
    /**
     * Natural order puts the task that compareTo ranks lowest at the head, so it is the first
     * candidate for cancellation. mMaxRunningTask must be at least 1 here, or PriorityQueue
     * throws.
     */
    private val mRunningDownloaders = PriorityQueue(mMaxRunningTask, Comparator<Downloader> { o1, o2 ->
        o1.compareTo(o2)
    })

    private val mHttpClient: OkHttpClient =
            OkhttpClientMgr.getIns().getOkHttpClient(5)

    init {
        // OkHttp's request limit is matched to the running cap, here and again in
        // setMaxDownloadCount.
        mHttpClient.dispatcher().maxRequests = mMaxRunningTask
        LogFacade.infoFormat(TAG, "init Max Downloading Count: %s", mMaxRunningTask)
    }


    /**
     * 增加下载任务
     */
    @Synchronized
    private fun addDownloadTask(downloader: Downloader) {
        // A duplicate URL is refused with an error only when the existing task is not canceled; a
        // canceled task with the same URL does not block a new one.
        if (checkExistSameTask(downloader.url)) {
            LogFacade.fatal(PriorityDownloadDispatcher.TAG, "Warning! Task ${downloader.url} is Downloading, This request will be ignore! ")
            throw IllegalStateException("Task ${downloader.url} is downloading, this request is ignored")
        }
        // A different URL that targets the save file of a non-canceled task is also rejected. File
        // equality compares the paths as written.
        if (checkExistSaveSameFileTask(downloader)) {
            throw IllegalArgumentException(" Difference Url but SaveFile is same, Path: ${downloader.saveFile.absolutePath}")
        }
        // performDownload runs before the add. The worker's finishDownload needs this same lock,
        // so its remove waits until the add is done.
        if (mRunningDownloaders.size < mMaxRunningTask) {
            performDownload(downloader)
            mRunningDownloaders.add(downloader)
        } else {
            LogFacade.info(PriorityDownloadDispatcher.TAG, "Add waiting list! Task: ${downloader.saveFile.name}")
            mReadyDownloaders.add(downloader)
            // If the running head has priority 1 and the ready head has priority 6, the running
            // head is told to cancelInside().
            tryCancelLowerPriorityRunningTask()
        }
    }

    @Synchronized
    private fun checkExistSameTask(url: String): Boolean {
        val readyIterator = mReadyDownloaders.iterator()
        while (readyIterator.hasNext()) {
            val readyTask = readyIterator.next()
            if (url == readyTask.url) {
                if (!readyTask.isCanceled()) {
                    return true
                }
            }
        }
        val runningIterator = mRunningDownloaders.iterator()
        while (runningIterator.hasNext()) {
            val runningTask = runningIterator.next()
            if (url == runningTask.url) {
                if (!runningTask.isCanceled()) {
                    return true
                }
            }
        }
        return false
    }

    private fun checkExistSaveSameFileTask(task: Downloader): Boolean {
        val readyIterator = mReadyDownloaders.iterator()
        while (readyIterator.hasNext()) {
            val readyTask = readyIterator.next()
            if (task.saveFile == readyTask.saveFile) {
                if (!readyTask.isCanceled()) {
                    return true
                }
            }
        }
        val runningIterator = mRunningDownloaders.iterator()
        while (runningIterator.hasNext()) {
            val runningTask = runningIterator.next()
            if (task.saveFile == runningTask.saveFile) {
                if (!runningTask.isCanceled()) {
                    return true
                }
            }
        }
        return false
    }

    private var executorService: ExecutorService? = null

    /**
     * The pool is created once, on first use. With core size 0 and a SynchronousQueue, each submit
     * gets an idle or new thread at once, and idle threads end after 60 seconds.
     */
    @Synchronized
    private fun executorService(): ExecutorService {
        if (executorService == null) {
            executorService = ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                    SynchronousQueue(), ThreadFactoryUtil.createThreadFactory("Download Dispatcher", false))
        }
        return executorService!!
    }

    /**
     * Runs on the worker thread. A task flagged cancelInside was preempted, so it returns to ready
     * with its priority and the flag cleared. Any other task is dropped.
     */
    @Synchronized
    private fun finishDownload(downloader: Downloader) {
        val removeResult = mRunningDownloaders.remove(downloader)
        if (downloader.cancelInside) {
            downloader.cancelInside = false
            mReadyDownloaders.add(downloader)
            LogFacade.info(PriorityDownloadDispatcher.TAG, "Canceled Downloader: $downloader, reAdd ready Queue")
        } else {
            LogFacade.info(PriorityDownloadDispatcher.TAG, "Finish Download: ${downloader.saveFile.name} Remove $removeResult")
        }
        // Freed slots are filled first, then the new heads are compared.
        tryDownload()
        tryCancelLowerPriorityRunningTask()
    }

    /**
     * 执行下载
     */
    private fun performDownload(downloader: Downloader) {
        LogFacade.info(PriorityDownloadDispatcher.TAG, "Perform Download! Task: $downloader")
        downloader.cancelInside = false
        executorService().submit(Runnable {
            downloader.download()
            finishDownload(downloader)
        })
    }

    /**
     * 尝试取消最下优先级的正在下载的任务
     */
    private fun tryCancelLowerPriorityRunningTask() {
        // Only the two heads are compared, so each call cancels at most one task. A running head
        // that is already canceled is left alone.
        val higherPriorityTask = mReadyDownloaders.peek()
        val lowerPriorityRunningTask = mRunningDownloaders.peek()
        LogFacade.info(PriorityDownloadDispatcher.TAG, "CancelLowerPriorityRunningTask: ${higherPriorityTask?.priority} -> ${lowerPriorityRunningTask?.priority}")
        if (higherPriorityTask != null && lowerPriorityRunningTask != null) {
            if (lowerPriorityRunningTask.priority < higherPriorityTask.priority
                    && !lowerPriorityRunningTask.isCanceled()) {
                lowerPriorityRunningTask.cancelInside()
                LogFacade.info(TAG, "Cancel Inside: $lowerPriorityRunningTask")
            }
        }
    }

    /**
     * 尝试下载
     */
    @Synchronized
    private fun tryDownload() {
        // Canceled ready tasks are polled and dropped without taking a slot.
        while (mRunningDownloaders.size < mMaxRunningTask && !mReadyDownloaders.isEmpty()) {
            val downloader = mReadyDownloaders.poll()
            if (!downloader.isCanceled()) {
                performDownload(downloader)
                mRunningDownloaders.add(downloader)
            } else {
                LogFacade.info(PriorityDownloadDispatcher.TAG, "Had been Canceled! url:" + downloader.saveFile.absolutePath)
            }
        }
    }

    /**
     * The whole queue is scanned, so the last matching non-canceled task wins. It is removed and
     * re-added because a PriorityQueue does not reorder an element changed in place. Returns false
     * if no task matches or its priority is already equal.
     */
    private fun updateDownloadTaskPriority(url: String, priority: Int, downloadTasks: PriorityQueue<Downloader>): Boolean {
        var downloadTask: Downloader? = null
        val iterator = downloadTasks.iterator()
        while (iterator.hasNext()) {
            val task = iterator.next()
            if (url == task.url) {
                if (!task.isCanceled()) {
                    downloadTask = task
                }
            }
        }
        if (downloadTask != null) {
            if (downloadTask.priority != priority) {
                downloadTasks.remove(downloadTask)
                LogFacade.info(TAG, "Update ${downloadTask.saveFile} priority ${downloadTask.priority} -> $priority")
                downloadTask.priority = priority
                downloadTasks.add(downloadTask)
                return true
            }
        }
        return false
    }

    @Synchronized
    override fun changeDownloadTaskPriority(url: String, priority: Int): Boolean {

        // A ready task that already has the requested priority returns false, so the search falls
        // through to running.
        if (!updateDownloadTaskPriority(url, priority, mReadyDownloaders)) {
            if (!updateDownloadTaskPriority(url, priority, mRunningDownloaders)) {
                LogFacade.info(TAG, "Changed Priority Failed! Not Found Url: $url")
                return false
            }
        }
        tryCancelLowerPriorityRunningTask()
        return true
    }

    /**
     * 设置当前最大同时下载数
     */
    override fun setMaxDownloadCount(mMaxRunningTask: Int) {
        this.mMaxRunningTask = mMaxRunningTask
        LogFacade.infoFormat(PriorityDownloadDispatcher.TAG, "set Max Downloading Count: %s", mMaxRunningTask)
        // A raised limit starts waiting tasks in every slot it adds.
        tryDownload()
        mHttpClient.dispatcher().maxRequests = this.mMaxRunningTask
    }

    /**
     * 下载
     */
    override fun download(url: String, savePath: String, priority: Int): Observable<FileInfo> {
        // Nothing is queued until someone subscribes, and each subscriber creates its own
        // Downloader. Exceptions thrown here, including those from addDownloadTask, reach the
        // subscriber as onError.
        return Observable.create<FileInfo> { emitter ->
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) throw IllegalArgumentException("Url or savePath is Illegal!")
            addDownloadTask(Downloader(url, savePath, emitter, priority))
        }
    }

}
