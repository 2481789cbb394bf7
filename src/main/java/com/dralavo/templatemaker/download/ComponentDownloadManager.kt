/*
 * Downloads files for BaseDownloadTask objects through Downloader, either one task at a time with
 * events broadcast to every registered listener, or as a batch reported only to the listener
 * passed in. Each download is keyed by a tag hashed from the target path, or from the joined paths
 * for a batch. The Disposable stored under that tag in disposables is what marks a download as
 * running, so isDownloading, cancel and cancelAllTask all work off that map. A task whose file
 * already exists is reported done without calling Downloader. Finishing, failing and cancelling
 * all end in removeTask, which cancels the Downloader job and disposes the subscription.
 */
package com.dralavo.templatemaker.download

import android.os.Environment
import android.text.TextUtils
import app.template.download.BaseDownloadTask
import app.template.download.DownloadListener
import com.dralavo.arch.observable.ObservableTask
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.CommonUtils
import com.dralavo.log.Logger
import com.dralavo.storage.downloader.DownloadCallback
import com.dralavo.storage.downloader.DownloadFileResult
import com.dralavo.storage.downloader.DownloadResult
import com.dralavo.storage.downloader.Downloader
import com.dralavo.storage.downloader.RequestException
import com.dralavo.storage.downloader.util.RxUtil
import io.reactivex.Emitter
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import tv.athena.annotation.ServiceRegister
import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

@ServiceRegister(serviceInterface = ComponentDownloadService::class)
class ComponentDownloadManager : ComponentDownloadService {

    /**
     * Root folder set through setDefaultSaveRootPath; while it is null or empty,
     * getDefaultSaveRootPath falls back to a cache directory.
     */
    private var saveRootPath: String? = null

    /**
     * Maps each running download tag to its subscription; having a key here is what isDownloading
     * reports. Check-then-act steps and iteration also lock the map explicitly.
     */
    private val disposables: MutableMap<String, Disposable> = Collections.synchronizedMap(HashMap<String, Disposable>())

    /**
     * Receivers of single-task events only; batch downloads report to their own listener instead.
     */
    private val listeners: MutableList<DownloadListener<BaseDownloadTask<*>>> = Collections.synchronizedList(ArrayList())

    /**
     * Returns the tag at once, and the outcome arrives through the registered listeners. An
     * existing file gets onSuccess right away with priority 1 and progress 1. A tag that is
     * already running only resets priority to 0, so the caller gets its events from the download
     * already under way.
     */
    override fun startTask(task: BaseDownloadTask<*>): String {
        // The tag depends only on the path, so two tasks writing the same file share one tag even
        // if their urls differ.
        val downloadTag = CommonUtils.hash(task.path)
        val result = File(task.path)
        if (result.isFile && result.exists()) {
            // 文件存在
            task.priority = 1
            task.progress = 1f
            notifySuccess(downloadTag, task)
        } else {
            // 文件不存在
            if (isDownloading(downloadTag)) {
                //已经开始下载
                task.priority = 0
            } else {
                // Downloader gets the same tag so that removeTask can later cancel this job by it.
                Downloader.download(downloadTag, task.url, task.path, object :
                    DownloadCallback<DownloadFileResult> {
                    // The tag is removed before listeners are told, so isDownloading is already
                    // false inside their onSuccess; a null result notifies no one.
                    override fun onSuccess(t: Any?, downloadItemResult: DownloadFileResult?) {
                        removeTask(downloadTag)
                        if (downloadItemResult != null) {
                            task.priority = downloadItemResult.status
                            task.progress = 1f
                            notifySuccess(downloadTag, task)
                        }
                    }

                    // As in onSuccess, the tag is dropped first and a null result notifies no
                    // listener.
                    override fun onFailure(t: Any?, downloadItemResult: DownloadFileResult?) {
                        removeTask(downloadTag)
                        if (downloadItemResult != null) {
                            task.priority = downloadItemResult.status
                            notifyFailure(downloadTag, task, downloadItemResult.error)
                        }
                    }

                    override fun onLoading(t: Any?, downloadItemResult: DownloadFileResult?) {
                        super.onLoading(t, downloadItemResult)
                        if (downloadItemResult != null) {
                            task.priority = downloadItemResult.status
                            // Skipped when the total size is unknown (0), so that progress keeps
                            // its last value; otherwise 512 of 2048 bytes gives 0.25.
                            if (downloadItemResult.totalSize != 0L)
                                task.progress = downloadItemResult.currentSize * 1f / downloadItemResult.totalSize
                            notifyLoading(downloadTag, task, task.progress)
                        }
                    }

                    // Storing the Disposable here is what makes isDownloading true for this tag,
                    // and onStart is broadcast only after that.
                    override fun onSubscribe(t: Any?, d: Disposable) {
                        super.onSubscribe(t, d)
                        putDisposable(downloadTag, d)
                        task.priority = 0
                        notifyStart(downloadTag, task)
                    }
                })
            }
        }
        return downloadTag
    }

    /**
     * Any earlier Disposable under the same tag is replaced without being disposed.
     */
    private fun putDisposable(tag: String, disposable: Disposable) {
        synchronized(disposables) {
            disposables[tag] = disposable
        }
    }

    /**
     * @param multiComponentListener 多个文件下载的回调
     * @param taskList 多个文件下载的对象
     */
    override fun startTask(taskList: List<BaseDownloadTask<*>>,
                           multiComponentListener: DownloadListener<List<BaseDownloadTask<*>>>): String {
        // The batch tag hashes the paths joined in list order, so the same files in another order
        // give another tag. An empty list fails at once with code -10008 and returns an empty tag.
        var multiDownLoadTag = ""
        if (taskList.size > 0) {
            val stringBuilder: StringBuilder = StringBuilder()
            taskList.forEach {
                stringBuilder.append(it.path)
            }
            multiDownLoadTag = CommonUtils.hash(stringBuilder.toString())
            val observable: Observable<Pair<MutableList<BaseDownloadTask<*>>, MutableList<BaseDownloadTask<*>>>> =
                    Observable.create(createMultiObservable(taskList))
            observable.compose(RxUtil.schedulerTransformer()).subscribe(object : Observer<Pair<MutableList<BaseDownloadTask<*>>,
                    MutableList<BaseDownloadTask<*>>>> {
                override fun onComplete() {}

                // The split's Disposable is stored under the batch tag, so the batch counts as
                // running and can be cancelled from here until MultiTaskCallback or onError
                // removes it.
                override fun onSubscribe(d: Disposable) {
                    putDisposable(multiDownLoadTag, d)
                    multiComponentListener.onStart(multiDownLoadTag, taskList)
                }

                override fun onNext(pairBaseDownloadTask: Pair<MutableList<BaseDownloadTask<*>>, MutableList<BaseDownloadTask<*>>>) {
                    // When no file is missing, success is reported with every task marked done;
                    // otherwise only the missing tasks are downloaded.
                    if (pairBaseDownloadTask.second.size == 0) {
                        removeTask(multiDownLoadTag)
                        multiComponentListener.onSuccess(multiDownLoadTag, pairBaseDownloadTask.first)
                    } else {
                        downloadMultiTask(multiDownLoadTag, multiComponentListener, pairBaseDownloadTask)
                    }
                }

                // Failure here reports the whole input list, not only the missing tasks.
                override fun onError(e: Throwable) {
                    removeTask(multiDownLoadTag)
                    multiComponentListener.onFailure(multiDownLoadTag, taskList, e)
                }
            })
        } else {
            multiComponentListener.onFailure("", taskList,
               RequestException(-10008, "list is null"))
        }
        return multiDownLoadTag
    }

    /**
     * Emits one pair and completes. First holds the tasks whose file exists (priority 1, progress
     * 1), second holds the rest: three tasks where only the second file exists give ([t2], [t1,
     * t3]). First is mutable because MultiTaskCallback appends downloaded tasks to it.
     */
    private fun createMultiObservable(taskList: List<BaseDownloadTask<*>>): ObservableTask<Pair<MutableList<BaseDownloadTask<*>>, MutableList<BaseDownloadTask<*>>>> {
        //分组
        return object : ObservableTask<Pair<MutableList<BaseDownloadTask<*>>,
                MutableList<BaseDownloadTask<*>>>>() {
            override fun subscribe(emitter: Emitter<Pair<MutableList<BaseDownloadTask<*>>,
                    MutableList<BaseDownloadTask<*>>>>?) {
                val completeList: MutableList<BaseDownloadTask<*>> = mutableListOf()
                val failureList: MutableList<BaseDownloadTask<*>> = mutableListOf()
                taskList.forEach {
                    val result = File(it.path)
                    if (result.isFile && result.exists()) {
                        // 文件存在
                        it.priority = 1
                        it.progress = 1F
                        completeList.add(it)
                    } else {
                        failureList.add(it)
                    }
                }
                val pair: Pair<MutableList<BaseDownloadTask<*>>,
                        MutableList<BaseDownloadTask<*>>> = Pair(completeList, failureList)
                emitter?.onNext(pair)
                emitter?.onComplete()
            }
        }
    }

    /**
     * urls and paths are parallel lists: index i of each belongs to the same missing task.
     */
    private fun downloadMultiTask(downloadTag: String, listener: DownloadListener<List<BaseDownloadTask<*>>>,
                                  tasks: Pair<MutableList<BaseDownloadTask<*>>, MutableList<BaseDownloadTask<*>>>) {
        val urls = mutableListOf<String>()
        val paths: MutableList<String> = mutableListOf()
        tasks.second.forEach {
            urls.add(it.url)
            paths.add(it.path)
        }
        Downloader.downloadMulti(downloadTag, urls, paths,
                MultiTaskCallback(listener, downloadTag, tasks, this))
    }

    /**
     * Keeps the manager only to call removeTask when the batch ends; tasks.first grows as
     * downloaded items are matched.
     */
    private class MultiTaskCallback(private val listener: DownloadListener<List<BaseDownloadTask<*>>>,
                                    private val downloadTag: String,
                                    private val tasks: Pair<MutableList<BaseDownloadTask<*>>,
                                            MutableList<BaseDownloadTask<*>>>,
                                    private val manager: ComponentDownloadManager): DownloadCallback<DownloadResult> {
        /**
         * Each completed item is matched to a missing task by both url and path and added to the
         * done list, and items that match nothing are dropped. The listener gets the files that
         * already existed plus the ones just downloaded.
         */
        override fun onSuccess(sender: Any?, model: DownloadResult?) {
            manager.removeTask(downloadTag)
            if (model != null) {
                model.completed?.forEach { itemResult ->
                    val result: BaseDownloadTask<*>? = tasks.second.firstOrNull { temp ->
                        temp.url == itemResult.url && temp.path == itemResult.path
                    }
                    if (result != null) {
                        result.priority = itemResult.status
                        tasks.first.add(result)
                    }
                }
            }
            listener.onSuccess(downloadTag, tasks.first)
        }

        /**
         * Items that did finish are still collected, so the listener gets them along with the
         * error.
         */
        override fun onFailure(sender: Any?, model: DownloadResult?) {
            manager.removeTask(downloadTag)
            if (model != null) {
                model.completed?.forEach { itemResult ->
                    val result: BaseDownloadTask<*>? = tasks.second.firstOrNull { temp ->
                        temp.url == itemResult.url && temp.path == itemResult.path
                    }
                    if (result != null) {
                        result.priority = itemResult.status
                        tasks.first.add(result)
                    }
                }
            }

            // The error comes from the first failed item; with no failed items, or when that item
            // has no error, a generic -10008 exception is used.
            val throwable: Throwable
            val size = model?.failed?.size?: 0
            if (size > 0) {
                throwable = model?.failed?.get(0)?.error?: RequestException(-10008, "download error")
            } else {
                throwable = RequestException(-10008, "download error")
            }
            listener.onFailure(downloadTag, tasks.first, throwable)
        }

        /**
         * Batch progress is reported against the missing tasks only.
         */
        override fun onLoading(sender: Any?, result: DownloadResult) {
            super.onLoading(sender, result)
            Logger.d("TmpBgViewModel", "onLoading:progress=${result.progress}")
            listener.onLoading(downloadTag, tasks.second, result.progress)
        }
    }

    /**
     * Each notify method holds the listeners lock while calling out, so a register or unRegister
     * from another thread waits until the broadcast ends.
     */
    fun notifyLoading(downloadTag: Any?, task: BaseDownloadTask<*>?, progress: Float) {
        synchronized(listeners) {
            listeners.forEach {
                it.onLoading(downloadTag, task, progress)
            }
        }
    }

    fun notifyFailure(downloadTag: Any?, task: BaseDownloadTask<*>?, throwable: Throwable?) {
        synchronized(listeners) {
            listeners.forEach {
                it.onFailure(downloadTag, task, throwable)
            }
        }
    }

    fun notifySuccess(downloadTag: Any?, task: BaseDownloadTask<*>?) {
        synchronized(listeners) {
            listeners.forEach {
                it.onSuccess(downloadTag, task)
            }
        }
    }

    private fun notifyStart(downloadTag: String, task: BaseDownloadTask<*>) {
        synchronized(listeners) {
            listeners.forEach {
                it.onStart(downloadTag, task)
            }
        }
    }

    /**
     * True from onSubscribe until removeTask, for single and batch tags alike.
     */
    override fun isDownloading(downloadTag: String): Boolean {
        var isDownload = false
        synchronized(disposables) {
            isDownload = disposables.containsKey(downloadTag)
        }
        return isDownload
    }

    /**
     * Unknown tags are ignored, so Downloader.cancel is reached only for tags in the map.
     */
    override fun cancel(downloadTag: String) {
        if (isDownloading(downloadTag)) {
            removeTask(downloadTag)
        }
    }

    /**
     * Runs on completion as well as on cancel, so Downloader.cancel is also called for jobs that
     * already ended.
     */
    private fun removeTask(tag: String) {
        synchronized(disposables) {
            disposeTask(tag)
            disposables.remove(tag)
        }
    }

    /**
     * Callers hold the disposables lock. Downloader.cancel runs even when no Disposable is stored
     * for the tag.
     */
    private fun disposeTask(tag: String) {
        Downloader.cancel(tag)
        if (disposables.containsKey(tag)) {
            val disposable: Disposable? = disposables[tag]
            if (disposable != null && !disposable.isDisposed) {
                disposable.dispose()
            }
        }
    }

    /**
     * The map is cleared after the loop rather than entry by entry, so the iteration is not
     * disturbed by removals.
     */
    override fun cancelAllTask() {
        synchronized(disposables) {
            disposables.entries.forEach {
                disposeTask(it.key)
            }
            disposables.clear()
        }
    }

    /**
     * Duplicates are ignored, so a listener receives each event once.
     */
    override fun register(componentListener: DownloadListener<BaseDownloadTask<*>>) {
       synchronized(listeners) {
            if (!listeners.contains(componentListener)) {
                listeners.add(componentListener)
            }
       }
    }

    override fun unRegister(componentListener: DownloadListener<BaseDownloadTask<*>>) {
       synchronized(listeners) {
            if (listeners.contains(componentListener)) {
                listeners.remove(componentListener)
            }
       }
    }

    /**
     * Builds root/type_timestamp_hash(url)extension; type "bg", timestamp 100 and a url ending
     * "/a.png?x=1" give root/bg_100_<hash>.png. Only the string is built, and no folder is
     * created.
     */
    override fun createPath(timestamp: Long, type: String, url: String): String {
        val typePackage = type
        val finalType = "${timestamp}_${CommonUtils.hash(url)}"
        return getDefaultSaveRootPath() + File.separator + typePackage + "_" + finalType + getFileExtension(url)
    }

    /**
     * Takes the text from the last dot and cuts it at the first '?', so ".png?x=1" becomes ".png";
     * a url with no dot gives an empty extension.
     */
    private fun getFileExtension(url: String): String {
        var extension = ""
        val pointOf = url.lastIndexOf(".")
        if (pointOf != -1) {
            extension = url.substring(pointOf)
            if (!TextUtils.isEmpty(extension)) {
                if (extension.indexOf("?") != -1) {
                    extension = extension.substring(0, extension.indexOf("?"))
                }
            }
        }
        return extension
    }


    override  fun setDefaultSaveRootPath(rootPath : String?) {
        saveRootPath = rootPath
    }
    /**
     * A non-empty path set earlier wins; otherwise the app's external cache directory is used, or
     * the system download cache directory when that is null.
     */
    override fun getDefaultSaveRootPath(): String?  {
        if (!TextUtils.isEmpty(saveRootPath)) {
            return saveRootPath
        }
        val absolutePath = if (RuntimeContext.getContext().externalCacheDir == null) {
                Environment.getDownloadCacheDirectory().absolutePath
        } else {
            RuntimeContext.getContext().externalCacheDir?.absolutePath
        }
        return absolutePath
    }
}
