/*
 * Keeps downloadable model packages for each registered type. It reads saved records from a Room
 * database, fetches a remote list of candidate versions, decides per type whether to switch to a
 * newer version or stage it, then downloads, unzips and checks the chosen package while reporting
 * progress and results to registered listeners. Calls go from preLoad or startLoad through
 * syncVenusModelConfig, which runs the local and remote sync once and queues callers while it is
 * in flight, then on to loadModelProgress, which picks download or unzip from the model's state.
 * Pipeline results come back through the on* handlers, which change the shared currentModels,
 * updateModels and candidateModels maps under the initialized, synced and updating flags. init
 * must run first because it sets context and dao.
 */
package com.dralavo.venus

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import androidx.room.Room
import com.bi.basesdk.util.NetworkUtils2
import com.dralavo.arch.observable.ObservableAdapter.adapt
import com.dralavo.commonutil.util.FileUtils
import com.dralavo.log.GourdLog
import com.dralavo.log.LogWriter
import com.dralavo.storage.downloader.DownloadProgress
import com.dralavo.storage.downloader.Downloader
import com.dralavo.venus.bean.VenusErrorCode
import com.dralavo.venus.bean.VenusErrorInfo
import com.dralavo.venus.bean.VenusModelBean
import com.dralavo.venus.bean.VenusResult
import com.dralavo.venus.bean.VenusTypeRegistry
import com.dralavo.venus.db.MIGRATION_1_2
import com.dralavo.venus.db.VenusModelDao
import com.dralavo.venus.db.VenusModelDatabase
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import com.dralavo.log.Logger
import tv.athena.annotation.ProguardKeepClass
import tv.athena.annotation.ServiceRegister
import unzip.UnZipTask
import java.io.File
import java.io.FileFilter
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Each model is one VenusModelBean whose state and progress are changed in place by the handlers
 * below. The same bean object can sit in currentModels, updateModels and candidateModels at once,
 * so some handlers compare it by identity with updateModels before notifying listeners.
 */
@ServiceRegister(serviceInterface = VenusResourceService::class)
class VenusResourceServiceImpl : VenusResourceService {

    /**
     * Created once in init. Every use is null-safe, so database reads and writes are skipped if
     * init has not run.
     */
    private var dao: VenusModelDao? = null
    /**
     * Set in init. Path helpers and resource checks read it, so calling them before init throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var context: Context
    // 记录当前模型，每次更新最新版本
    private var currentModels = java.util.Collections.synchronizedMap(HashMap<String, VenusModelBean>())
    // 记录更新过程中的模型，任务完成后启用
    private var updateModels = java.util.Collections.synchronizedMap(HashMap<String, VenusModelBean>())
    // 远端传下来的所有venus模型集合
    internal var candidateModels = java.util.Collections.synchronizedMap(HashMap<String, MutableList<VenusModelBean>>())
    // 下载资源的Disposable，用于解除下载
    private var disposables = java.util.Collections.synchronizedMap(HashMap<String, Disposable>())
    // 记录所有注册监听器类型的格子
    private var listeners = java.util.Collections.synchronizedList(ArrayList<VenusListener>())

    // 标记有没有同步，每次请求更新远端的模型配置，如果有更新会设置为true
    internal val synced = AtomicBoolean(false)
    // 有没有正在更新配置表
    internal val updating = AtomicBoolean(false)
    // 有没有初始化当前加载的模型信息
    private val initialized = AtomicBoolean(false)

    /**
     * Holds runnables that arrive while a sync is in flight. They run after a successful sync and
     * are dropped after a failed one. Access is guarded by synchronizing on the list itself.
     */
    private val pendingRunnables: MutableList<Runnable?> = ArrayList()
    /**
     * Built only when the API 24+ branch of initNetworkMonitor reads getNetworkCallback, so older
     * devices never create it.
     */
    private val networkCallbackLazy: Lazy<VenusNetworkCallback> = lazy { VenusNetworkCallback(this) }

    /**
     * Marks when the current config sync attempt began. It is reset after each success or failure
     * report, so the next duration is measured from that point.
     */
    internal var startTime = SystemClock.elapsedRealtime()
    private val getNetworkCallback : ConnectivityManager.NetworkCallback get() = networkCallbackLazy.value

    // 加载开始的时间，用来统计加载耗时信息
    private var loadStartTimes = java.util.Collections.synchronizedMap(HashMap<String, Long>())

    /**
     * Holds the last transport seen. Network handlers call preloadOnNetworkChange only when a flag
     * changes from false to true.
     */
    internal var wifi: Boolean = false
    internal var mobile: Boolean = false

    /**
     * Reads only currentModels, never the staged update or the candidates. The bean is returned
     * only in state 6, which updateModelState and onUnzipSucceeded set once resources verify.
     */
    override fun getVenusModelBean(venusType: String): VenusModelBean? {
        val venusModelBean = currentModels[venusType]
        if (venusModelBean != null) {
            val complete = venusModelBean.state == 6
            if (complete) {
                return venusModelBean
            }
        }
        return null
    }

    /**
     * Uses isCheckState true, so a type with a staged update still returns the file paths of its
     * complete current version.
     */
    override fun getVenusModelHadLoad(venusType: String): Array<String>? {
        return getLoadedFilePaths(true, venusType)[venusType]
    }

    /**
     * The map has a key only for types whose model is complete. Types that are not loaded are left
     * out rather than mapped to empty arrays.
     */
    override fun getVenusModelHadLoadList(vararg venusTypeAry: String): HashMap<String, Array<String>> {
        return getLoadedFilePaths(true, *venusTypeAry)
    }

    /**
     * Clears destroyed so network handlers can trigger preloads again after onDestroy. The load
     * starts only after the config sync has run or has been queued.
     */
    override fun preLoad(whenToCall: String, vararg venusTypeAry: String) {
        destroyed = false
        syncVenusModelConfig(Runnable {
            for (i in venusTypeAry.indices) {
                GourdLog.info("VenusResourceServiceImpl", "预加载:" + venusTypeAry[i])
            }
            startLoad(whenToCall, *venusTypeAry)
        }, whenToCall)
    }

    /** 是否全部有缓存 */
    override fun isHadLoadListSuccess(vararg venusTypeAry: String):Boolean = getVenusModelHadLoadList(*venusTypeAry).size == venusTypeAry.size

    /**
     * Takes one of three branches. If not yet synced and nothing is updating, it runs the full
     * sync. If already synced, it runs now. If a sync is running, it queues the runnable. Example:
     * two quick preLoad calls, where the first starts the sync and sets updating in onSubscribe;
     * the second is queued, and both run in onNext(true).
     */
    private fun syncVenusModelConfig(runnable: Runnable?, whenToCall: String) {
        if (!synced.get() && !updating.get()) { // 没有同步过，开始同步远端的数据
            // 先初始化本地的数据
            syncCurrentModels().flatMap {
                if (!it) return@flatMap Observable.just(false)
                VenusResourceUtils.requestVenusModelConfig(whenToCall).map { remoteModels ->
                    synchronized(candidateModels) {
                        candidateModels.clear()
                        candidateModels.putAll(remoteModels)
                        for (list in candidateModels.values) {
                            updateModelBeans(list)
                        }
                    }
                    // Runs only after the candidates are in place. For each type it decides
                    // whether to adopt the first candidate, stage it, or keep the current model.
                    updateVenusModels()
                    // Set only after the remote merge succeeds. Any error leaves it false, so the
                    // next call retries the whole sync.
                    synced.set(true)
                    true
                }
            }.onErrorReturn {
                // Any error in the local or remote steps becomes false, so onNext's failure branch
                // handles it. The failure is reported with the elapsed time, and the timer
                // restarts.
                GourdLog.error("VenusResourceServiceImpl", it, "updateVenusModelConfig1 error")
                VenusResourceUtils.reportUpdateConfigFail(
                    SystemClock.elapsedRealtime() - startTime,
                    "3.0.0",
                    "p2:${it.message}"
                )
                startTime = SystemClock.elapsedRealtime()
                false
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Boolean> {
                    override fun onSubscribe(d: Disposable) {
                        updating.set(true)
                        startTime = SystemClock.elapsedRealtime()
                    }

                    // On success the caller's runnable runs first, then the queued ones in order.
                    // The queue is cleared so no runnable runs twice.
                    override fun onNext(isSuccess: Boolean) {
                        updating.set(false)
                        if (isSuccess) {
                            runnable?.run()
                            synchronized(pendingRunnables) {
                                if (pendingRunnables.size > 0) {
                                    for (pendingRunnable in pendingRunnables) {
                                        pendingRunnable?.run()
                                    }
                                    pendingRunnables.clear()
                                }
                            }
                            val exportDuration =
                                SystemClock.elapsedRealtime() - startTime
                            startTime = SystemClock.elapsedRealtime()
                            VenusResourceUtils.reportUpdateConfigSuccess(
                                exportDuration,
                                "3.0.0"
                            )
                        } else {
                            // On failure the queued runnables are dropped without running.
                            // notifyConfigLoaded then tells each listener whether its types
                            // already have usable files from earlier state.
                            pendingRunnables.clear()
                            notifyConfigLoaded()
                            val exportDuration =
                                SystemClock.elapsedRealtime() - startTime
                            startTime = SystemClock.elapsedRealtime()
                            val resultMsg = "{P8:isSuccess:$isSuccess}"
                            LogWriter.write(
                                "VenusResourceServiceImpl, exportDuration:$exportDuration"
                                        + ",venusVer:3.0.0, resultMsg:$resultMsg"
                            )
                        }
                    }

                    override fun onError(e: Throwable) {
                        // Clears updating so a later call can start a new sync.
                        updating.set(false)
                        val exportDuration =
                            SystemClock.elapsedRealtime() - startTime
                        startTime = SystemClock.elapsedRealtime()
                        VenusResourceUtils.reportUpdateConfigFail(
                            exportDuration,
                            "3.0.0",
                            "p3:${e.message}"
                        )
                    }

                    override fun onComplete() {}
                })
        } else if (synced.get()) {
            // Already synced: runs on the caller's thread at once, then drains any runnables left
            // in the queue.
            runnable?.run()
            synchronized(pendingRunnables) {
                if (pendingRunnables.size > 0) {
                    for (pendingRunnable in pendingRunnables) {
                        pendingRunnable?.run()
                    }
                    pendingRunnables.clear()
                }
            }
        } else { // 在更新，缓存任务等待远端数据同步到本地之后，统一执行
            // A sync is in flight: a null runnable is not queued, and the others wait for onNext.
            if (runnable != null) {
                synchronized(pendingRunnables) { pendingRunnables.add(runnable) }
            }
        }
    }

    // 加载本地存储的模型信息，并清理无效的模型文件
    private fun syncCurrentModels(): Observable<Boolean> {
        // Runs its body only once per instance because of the initialized flag. Saved records at
        // or above their minimum version are kept with their state refreshed from disk. Older ones
        // have their files and database record deleted. The file system is then pruned to match.
        // An exception emits false and leaves initialized unset, so the next sync retries.
        return Observable.fromCallable {
            if (initialized.get()) {
                return@fromCallable true
            }
            dao?.getVenusModelRecords()?.forEach { record ->
                val venusModelBean = VenusResourceUtils.toModelBean(record)
                // A type missing from VENUS_MIN_VERSION defaults to "1.0". Example: record version
                // "1.2" with minimum "2.0" compares below zero, so its files and record are
                // removed.
                val minVersion = VenusResourceUtils.VENUS_MIN_VERSION[venusModelBean.type] ?: "1.0"
                if (VenusVersion(venusModelBean.version).compareTo(VenusVersion(minVersion)) >= 0) {
                    updateModelState(venusModelBean)
                    currentModels[venusModelBean.type] = venusModelBean
                } else {
                    GourdLog.info("VenusResourceServiceImpl", "venusType:${venusModelBean.type} 需要不低于 $minVersion 版本")
                    deleteModelFiles(venusModelBean, null)
                    dao?.delete(record)
                }
            }
            // 删除不在支持列表中的模型类型目录
            val supportedTypes = VenusTypeRegistry.allTypes.toList()
            // Deletes every top-level entry under the model root whose name is not a registered
            // type. listFiles returns null when the directory is missing, and the safe call skips
            // it.
            File(VenusResourceUtils.getModelRootDir(context)).listFiles(FileFilter { !supportedTypes.contains(it.name) })?.forEach {
                if (it != null) {
                    FileUtils.delete(it)
                }
            }
            // For each kept model, only the directory named after its version and the zip files
            // whose unzipKey equals its md5 survive. Every other file under the type is deleted.
            for ((_, value) in currentModels) {
                val modelTypeDir = File(VenusResourceUtils.getModelRootDir(context) + File.separator + value.type)
                val zipTypeDir = File(VenusResourceUtils.getZipRootDir(context) + File.separator + value.type)
                // 删除当前版本以外的文件
                if (modelTypeDir.exists()) {
                    val invalidFileList = modelTypeDir.listFiles(FileFilter { it.name != value.version })
                    invalidFileList?.forEach {
                        if (it != null) {
                            FileUtils.delete(it)
                        }
                    }
                }
                if (zipTypeDir.exists()) {
                    val invalidFileList = zipTypeDir.listFiles(FileFilter { VenusResourceUtils.unzipKey(it.absolutePath) != value.md5 })
                    invalidFileList?.forEach {
                        if (it != null) {
                            FileUtils.delete(it)
                        }
                    }
                }
            }
            GourdLog.info("VenusResourceServiceImpl", "initAndSyncCurVenusModel Thread:" + Thread.currentThread())
            // Set only after all cleanup ends, so an exception part-way leaves it false.
            initialized.set(true)
            true
        }
            .onErrorReturn {
                false
            }

    }

    /**
     * Sorts in place with VenusModelComparator, so index 0 is the candidate the rest of the class
     * treats as preferred. Each entry's state is then refreshed from disk. A null list is ignored.
     */
    internal fun updateModelBeans(list: MutableList<VenusModelBean>?) {
        list?.apply {
            java.util.Collections.sort(this, VenusModelComparator())

            forEach {
                updateModelState(it)
            }
        }
    }

    /**
     * Called only after a failed sync. For each listener, if any of its types lacks loaded files,
     * it reports a failure for the first missing type only. Otherwise it reports success for
     * types[0] only. Example: types [a, b] with only a loaded gives onSingleVenusFail(b).
     */
    private fun notifyConfigLoaded() {
        synchronized(listeners) {
            // The loop runs over a snapshot. A callback that registers or unregisters on the same
            // thread, which is allowed because the lock is reentrant, does not disturb the
            // iteration.
            val listeners = ArrayList(
                listeners
            )
            for (listener in listeners) {
                val types = listener.validModelTypeList()
                if (types != null) {
                    val venusModelBeans =
                        getVenusModelHadLoadList(
                            *types
                        )
                    var hasFailed = false
                    val failedKindList = ArrayList<String>()
                    for (kind in types) {
                        if (!venusModelBeans.containsKey(kind)) {
                            hasFailed = true
                            failedKindList.add(kind)
                        }
                    }
                    if (hasFailed) {
                        GourdLog.logError(
                            "VenusResourceServiceImpl", "onCallUpdateConfigError", Exception("Update config failed!")
                        )
                        listener.onSingleVenusFail(
                            failedKindList[0], Exception("Update config failed!"),
                            VenusErrorInfo(VenusErrorCode.UPDATE_CONFIG_FAILED, "", "Update config failed!")
                        )
                    } else {
                        listener.onSingleVenusSuccess(
                            types[0],
                            getVenusModelHadLoad(types[0])
                        )
                    }
                }
            }
        }
    }

    /**
     * Fast path when all three flags say the service is ready. Otherwise the load goes through
     * syncVenusModelConfig, which runs it now or queues it behind the running sync.
     */
    override fun startLoad(whenToCall: String, vararg venusTypeAry: String) {
        if (synced.get() && !updating.get() && initialized.get()) {
            loadTypesIfSynced(*venusTypeAry)
        } else {
            syncVenusModelConfig(Runnable {
                loadTypesIfSynced(*venusTypeAry)
            }, whenToCall)
        }
    }

    /**
     * Duplicate types are collapsed through the set. If either flag is unset, every requested type
     * gets a failure callback and no load starts. Returns whether loads were started.
     */
    private fun loadTypesIfSynced(vararg ss: String): Boolean {
        val set: HashSet<String> =
            HashSet()
        for (s in ss) {
            set.add(s)
        }
        // 还没有加载保存的默认配置表信息
        if (!initialized.get()) {
            set.forEach {
                notifyLoadFailed(
                    it,
                    "还没加载有缓存的版本信息",
                    VenusErrorInfo(VenusErrorCode.SYNC_CURRENT_FAILED, "", "Sync current Failed!")
                )
            }
            return false
        }
        //加载远端的配置表信息失败
        if (!synced.get()) {
            set.forEach {
                notifyLoadFailed(
                    it,
                    "没有同步最新的版本配置信息",
                    VenusErrorInfo(VenusErrorCode.SYNC_REMOTE_FAILED, "", "Sync remote Failed!")
                )
            }
            return false
        }
        for (s: String in set) {
            GourdLog.info("VenusResourceServiceImpl", "startLoad加载:$s")
            loadModel(s)
        }
        return true
    }

    private fun loadModel(venusType: String): Float {
        // Holds the currentModels lock while choosing and starting the load, so updateVenusModels
        // cannot swap the model in the middle of the dispatch.
        synchronized(
            currentModels
        ) {
            val model = findVenusModel(venusType)
            return if (model != null) {
                loadModelProgress(model, true)
            } else {
                notifyLoadFailed(
                    venusType,
                    "当前列表里面没有该modelType",
                    VenusErrorInfo(VenusErrorCode.MODEL_MISSING, "", "model:$venusType miss!")
                )
                0F
            }
        }
    }

    /**
     * Chooses the next step from the bean's state. States 0 and 2 restart the download at 0.
     * States 3 and 5, a finished download or a failed unzip, retry the unzip from 0.85. State 6
     * drives a staged update if there is one, and otherwise reports 1. Any other state is a task
     * already running, so its current progress is returned unchanged.
     */
    private fun loadModelProgress(
        model: VenusModelBean?,
        isOpt: Boolean
    ): Float {
        var progress = 0f
        if (model != null) {
            when (model.state) {
                0, 2 -> {
                    //重新开始任务
                    GourdLog.info("VenusResourceServiceImpl", "开始下载:$model")
                    model.progress = 0f
                    model.state = 1
                    downloadAndUnzip(model)
                }

                3, 5 -> {
                    model.progress = 0.85f
                    GourdLog.info("VenusResourceServiceImpl", "已下载开始解压:$model")
                    model.state = 4
                    unzipModel(model)
                    progress = 0.85f
                }

                6 -> {
                    // The recursion passes isOpt false, so it goes at most one level deep.
                    // Example: current model in state 6 with a staged bean in state 0 starts the
                    // staged download and returns 0.
                    if (updateModels.containsKey(model.type) && isOpt && updateModels[model.type] != null) {
                        return loadModelProgress(updateModels[model.type], false)
                    }
                    model.progress = 1f
                    progress = 1f
                }

                else -> {
                    progress = model.progress
                    GourdLog.info("VenusResourceServiceImpl", "在执行任务中:$model")
                }
            }
        }
        return progress
    }

    /**
     * A non-empty candidate list takes priority over the current model. Example: candidates for a
     * type [2.0, 1.0] return the 2.0 bean even when currentModels still holds 1.0.
     */
    private fun findVenusModel(venusType: String): VenusModelBean? {
        return if (candidateModels[venusType] != null && candidateModels[venusType]!!.size > 0) {
            candidateModels[venusType]!![0]
        } else {
            currentModels[venusType]
        }
    }

    /**
     * Disposes any earlier pipeline for the type, then downloads. Progress items update models on
     * the main thread. Only the final item goes on to the unzip step on io, and the outcome is
     * dispatched back on the main thread.
     */
    private fun downloadAndUnzip(model: VenusModelBean) {
        val venusType = model.type
        var url = model.zipUrl
        val zipFilePath: String = VenusResourceUtils.getZipFilePath(context, model)
        val venusFileDir: String = VenusResourceUtils.getModelDir(context, model)
        cancelAndRemoveDisposable(venusType)
        Downloader.download(url, zipFilePath)
            .onErrorReturn {
                DownloadProgress(url, zipFilePath, it)
            }
            .map {
                // 1: 下载中 2: 下载失败 3: 下载完成
                val code = when {
                    it.error != null -> 2
                    it.isComplete -> 3
                    else -> 1
                }
                VenusResult(code, it.url, it.path, venusFileDir, venusType, it.error).apply { progress = it.progress }
            }
            .observeOn(AndroidSchedulers.mainThread())
            // 记录下载进度
            .doOnNext { venusResult ->
                if (venusResult != null && venusResult.code == 1) {
                    onDownloading(venusResult)
                } else if (venusResult != null && venusResult.code == 3) {
                    onDownloadSucceeded(venusResult)
                }
            }
            .observeOn(Schedulers.io())
            // 执行解压逻辑
            .takeLast(1)
            .flatMap { venusResult ->
                if (venusResult.code == 3) {
                    unzipObservable(
                        venusResult.zipFilePath,
                        venusResult.venusFileDir,
                        venusType,
                        venusResult.url,
                        venusResult.progress
                    )
                } else {
                    Observable.just(venusResult)
                }
            }
            .onErrorReturn {
                VenusResult(5, url, zipFilePath, venusFileDir, venusType, it)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<VenusResult> {
                override fun onError(e: Throwable) {
                    GourdLog.error("VenusResourceServiceImpl", e, "downloadAndUnzip error")
                    cancelAndRemoveDisposable(
                        venusType
                    )
                }

                override fun onComplete() {}
                // The disposable is kept by type so a new load or onDestroy can cancel it. The
                // start time recorded here feeds the load duration reports.
                override fun onSubscribe(d: Disposable) {
                    addDisposable(venusType, d)
                    loadStartTimes[venusType] = SystemClock.elapsedRealtime()
                }

                override fun onNext(result: VenusResult) {
                    when (result.code) {
                        2 -> {
                            cancelAndRemoveDisposable(result.venusType)
                            onDownloadFailed(
                                result,
                                VenusErrorInfo(VenusErrorCode.DOWNLOAD_FAILED, result.url, "model:${result.venusType} download failed ")
                            )
                        }

                        4 -> onUnzipping(result)
                        5 -> {
                            cancelAndRemoveDisposable(result.venusType)
                            onUnzipFailed(result)
                        }

                        6 -> {
                            cancelAndRemoveDisposable(result.venusType)
                            // Progress is fixed at 0.97 before verification. If verification
                            // fails, the model keeps this value while its state is reset to 0.
                            result.progress = 0.97f
                            onUnzipSucceeded(result)
                        }
                    }
                }

            })
    }

    /**
     * Unzips an already downloaded zip, starting from the model's current progress. It does not
     * record a start time, so durations are reported only if an earlier download left one in
     * loadStartTimes.
     */
    private fun unzipModel(model: VenusModelBean) {
        val venusType = model.type
        val url = model.zipUrl
        val zipFilePath: String = VenusResourceUtils.getZipFilePath(context, model)
        val venusFileDir: String = VenusResourceUtils.getModelDir(context, model)
        cancelAndRemoveDisposable(venusType)
        unzipObservable(zipFilePath, venusFileDir, venusType, url, model.progress)
            .onErrorReturn {
                VenusResult(5, url, zipFilePath, venusFileDir, venusType, it)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<VenusResult> {
                override fun onError(e: Throwable) {
                    GourdLog.error("VenusResourceServiceImpl", e, "unZipFile error")
                    cancelAndRemoveDisposable(
                        venusType
                    )
                }

                override fun onComplete() {}

                override fun onSubscribe(d: Disposable) {
                    addDisposable(venusType, d)
                }

                override fun onNext(result: VenusResult) {
                    GourdLog.info("VenusResourceServiceImpl", "unZipFile.onNext : $result")
                    when (result.code) {
                        2 -> {
                            cancelAndRemoveDisposable(result.venusType)
                            onDownloadFailed(
                                result,
                                VenusErrorInfo(VenusErrorCode.DOWNLOAD_FAILED, result.url, "model:${result.venusType} download failed 2")
                            )
                        }

                        4 -> onUnzipping(result)
                        5 -> {
                            cancelAndRemoveDisposable(result.venusType)
                            onUnzipFailed(result)
                        }

                        6 -> {
                            cancelAndRemoveDisposable(result.venusType)
                            onUnzipSucceeded(result)
                        }
                    }
                }
            })
    }

    /**
     * adapt turns the UnZipTask into an Observable of VenusResult, and the task is subscribed on
     * the io scheduler.
     */
    private fun unzipObservable(zipFilePath: String, venusFileDir: String, venusType: String, url: String, progress: Float): Observable<VenusResult> =
        adapt(UnZipTask(zipFilePath, venusFileDir, venusType, url, progress)).subscribeOn(
            Schedulers.io()
        )

    /**
     * Overwrites any earlier entry without disposing it, so callers run cancelAndRemoveDisposable
     * first.
     */
    private fun addDisposable(venusType: String, d: Disposable) {
        synchronized(
            disposables
        ) {
            disposables[venusType] = d
        }
    }

    private fun onDownloading(result: VenusResult) {
        // The keys from the zip path and the model directory path are checked against the bean's
        // md5 and version in isSameModel. Results from a pipeline started for a different version
        // are ignored.
        val ztype: String = VenusResourceUtils.unzipKey(result.zipFilePath)
        val dirType: String = VenusResourceUtils.dirKey(result.venusFileDir)
        var model: VenusModelBean? = findVenusModel(result.venusType)
        if (model != null && isSameModel(
                model,
                result,
                ztype,
                dirType
            )
        ) {
            // Both the preferred model and the staged update are checked separately. A result
            // changes whichever of them it matches.
            model.state = result.code
            model.progress = result.progress

            synchronized(listeners) {
                val listeners = ArrayList(
                    listeners
                )
                for (listener in listeners) {
                    //如果没有所关心的kind，跳过
                    if (listener.validModelTypeList()?.contains(model.type) == true) {
                        listener.onSingleVenusLoading(model.type, model.progress)
                    }
                }
            }
        }
        model = updateModels[result.venusType]
        if (model != null && isSameModel(
                model,
                result,
                ztype,
                dirType
            )
        ) {
            model.state = result.code
            model.progress = result.progress
            synchronized(listeners) {
                val listeners = ArrayList(
                    listeners
                )
                for (listener in listeners) {
                    //如果没有所关心的kind，跳过
                    if (listener.validModelTypeList()?.contains(model.type) == true) {
                        listener.onSingleVenusLoading(model.type, model.progress)
                    }
                }
            }
        }
    }

    /**
     * For the preferred model, the failure is reported to listeners. For a staged update, the
     * failure is logged and reported, but listeners get success with the current version's files
     * because that version stays usable. The identity check stops a staged bean found through the
     * candidates from being treated as the active model.
     */
    private fun onDownloadFailed(result: VenusResult, errorInfo: VenusErrorInfo) {
        val ztype: String = VenusResourceUtils.unzipKey(result.zipFilePath)
        val dirType: String = VenusResourceUtils.dirKey(result.venusFileDir)
        var model: VenusModelBean? = findVenusModel(result.venusType)
        if (model != null && model !== updateModels[result.venusType] && isSameModel(
                model,
                result,
                ztype,
                dirType
            )
        ) {
            model.state = result.code
            GourdLog.error("VenusResourceServiceImpl", result.error, "curVenusModelMap.onCallDownloadFail : $model")
            val startTime = loadStartTimes[result.venusType]
            if (startTime != null) {
                val dt: Long = SystemClock.elapsedRealtime() - startTime
                loadStartTimes.remove(result.venusType)
                VenusResourceUtils.reportLoadFail(dt, result.venusType, model.version, result.error?.message)
            }
            synchronized(
                listeners
            ) {
                val listeners = ArrayList(
                    listeners
                )
                for (listener in listeners) {
                    //如果没有所关心的kind，跳过
                    if (listener.validModelTypeList()?.contains(model.type) == true) {
                        listener.onSingleVenusFail(model.type, result.error, errorInfo)
                    }
                }
            }
        }
        model = updateModels[result.venusType]
        if (model != null && isSameModel(
                model,
                result,
                ztype,
                dirType
            )
        ) {
            model.state = result.code
            GourdLog.error("VenusResourceServiceImpl", result.error, "updateVenusModelMap.onCallDownloadFail : $model")
            val startTime = loadStartTimes[result.venusType]
            if (startTime != null) {
                val dt: Long = SystemClock.elapsedRealtime() - startTime
                loadStartTimes.remove(result.venusType)
                VenusResourceUtils.reportLoadFail(dt, result.venusType, model.version, result.error?.message)
            }
            synchronized(
                listeners
            ) {
                val listeners = ArrayList(
                    listeners
                )
                for (listener in listeners) {
                    //如果没有所关心的kind，跳过
                    if (listener.validModelTypeList()?.contains(model.type) == true) {
                        // The type is still in updateModels, so getLoadedFilePaths reads the
                        // complete current model and returns its paths.
                        val venusModelBeans =
                            getLoadedFilePaths(
                                true,
                                model.type
                            )
                        listener.onSingleVenusSuccess(model.type, venusModelBeans[model.type])
                    }
                }
            }
        }
    }

    /**
     * Only records state 3 and progress. Listeners hear nothing here, because the unzip step that
     * follows reports the outcome.
     */
    private fun onDownloadSucceeded(result: VenusResult) {
        val ztype: String = VenusResourceUtils.unzipKey(result.zipFilePath)
        val dirType: String = VenusResourceUtils.dirKey(result.venusFileDir)
        var model: VenusModelBean? = findVenusModel(result.venusType)
        if (model != null && isSameModel(
                model,
                result,
                ztype,
                dirType
            )
        ) {
            model.state = result.code
            model.progress = result.progress
            GourdLog.info("VenusResourceServiceImpl", "curVenusModelMap.onCallDownloadSuccess : $model")
        }
        model = updateModels[result.venusType]
        if (model != null && isSameModel(
                model,
                result,
                ztype,
                dirType
            )
        ) {
            model.state = result.code
            model.progress = result.progress
            GourdLog.info("VenusResourceServiceImpl", "updateVenusModelMap.onCallDownloadSuccess : $model")
        }
    }

    private fun onUnzipping(result: VenusResult) {
        // The result itself is rewritten to code 4 and progress 0.88 before matching, so every
        // matched model takes these values whatever the unzip task sent.
        result.code = 4
        result.progress = 0.88f
        val ztype: String = VenusResourceUtils.unzipKey(result.zipFilePath)
        val dirType: String = VenusResourceUtils.dirKey(result.venusFileDir)
        var model: VenusModelBean? = findVenusModel(result.venusType)
        if (model != null && isSameModel(
                model,
                result,
                ztype,
                dirType
            )
        ) {
            model.state = result.code
            model.progress = result.progress
            synchronized(listeners) {
                val listeners = ArrayList(
                    listeners
                )
                for (listener in listeners) {
                    //如果没有所关心的kind，跳过
                    if (listener.validModelTypeList()?.contains(model.type) == true) {
                        listener.onSingleVenusLoading(model.type, model.progress)
                    }
                }
            }
        }
        model = updateModels[result.venusType]
        if (model != null && isSameModel(
                model,
                result,
                ztype,
                dirType
            )
        ) {
            model.state = result.code
            model.progress = result.progress
            synchronized(listeners) {
                val listeners = ArrayList(
                    listeners
                )
                for (listener in listeners) {
                    //如果没有所关心的kind，跳过
                    if (listener.validModelTypeList()?.contains(model.type) == true) {
                        listener.onSingleVenusLoading(model.type, model.progress)
                    }
                }
            }
        }
    }

    /**
     * Works like onDownloadFailed. The active model's failure reaches listeners as UNZIP_FAILED,
     * while a staged update's failure falls back to success with the current files.
     */
    private fun onUnzipFailed(result: VenusResult) {
        val ztype: String = VenusResourceUtils.unzipKey(result.zipFilePath)
        val dirType: String = VenusResourceUtils.dirKey(result.venusFileDir)
        var model: VenusModelBean? = findVenusModel(result.venusType)
        if (model != null && model !== updateModels[result.venusType] && isSameModel(
                model,
                result,
                ztype,
                dirType
            )
        ) {
            model.state = result.code
            model.progress = result.progress
            GourdLog.error("VenusResourceServiceImpl", result.error, "newVenusModelMap.onCallUnzipFail : $model")
            val startTime = loadStartTimes[result.venusType]
            if (startTime != null) {
                val dt: Long = SystemClock.elapsedRealtime() - startTime
                loadStartTimes.remove(result.venusType)
                VenusResourceUtils.reportLoadFail(dt, result.venusType, model.version, result.error?.message)
            }
            synchronized(
                listeners
            ) {
                val listeners = ArrayList(
                    listeners
                )
                for (listener in listeners) {
                    //如果没有所关心的kind，跳过
                    if (listener.validModelTypeList()?.contains(model.type) == true) {
                        listener.onSingleVenusFail(
                            model.type, result.error,
                            VenusErrorInfo(VenusErrorCode.UNZIP_FAILED, result.url, "model:${model.type} unzip fail")
                        )
                    }
                }
            }
        }
        model = updateModels[result.venusType]
        if (model != null && isSameModel(
                model,
                result,
                ztype,
                dirType
            )
        ) {
            model.state = result.code
            model.progress = result.progress
            GourdLog.error("VenusResourceServiceImpl", result.error, "updateVenusModelMap.onCallUnzipFail : $model")
            val startTime = loadStartTimes[result.venusType]
            if (startTime != null) {
                val dt: Long = SystemClock.elapsedRealtime() - startTime
                loadStartTimes.remove(result.venusType)
                VenusResourceUtils.reportLoadFail(dt, result.venusType, model.version, result.error?.message)
            }
            synchronized(
                listeners
            ) {
                val listeners = ArrayList(
                    listeners
                )
                for (listener in listeners) {
                    //如果没有所关心的kind，跳过
                    if (listener.validModelTypeList()?.contains(model.type) == true) {
                        val venusModelBeans =
                            getLoadedFilePaths(
                                true,
                                model.type
                            )
                        listener.onSingleVenusSuccess(model.type, venusModelBeans[model.type])
                    }
                }
            }
        }
    }

    private fun isSameModel(
        model: VenusModelBean?,
        result: VenusResult,
        ztype: String,
        dirType: String
    ): Boolean {
        // All three must match. Example: a bean with zipUrl u, md5 m and version 2.0 matches only
        // a result from url u whose zip path gives key m and whose directory gives key 2.0.
        return (model != null && model.zipUrl == result.url && model.md5 == ztype && model.version == dirType)
    }

    /**
     * When a type has a staged update, it reads the current model; otherwise it reads the
     * candidate or current model. Only state 6 counts. With an update staged and isCheckState
     * false, the type is left out. Each path is the model directory joined with one fileList
     * entry.
     */
    private fun getLoadedFilePaths(
        isCheckState: Boolean,
        vararg venusTypeAry: String
    ): HashMap<String, Array<String>> {
        val venusModelPaths = HashMap<String, Array<String>>()
        for (venusType in venusTypeAry) {
            val model: VenusModelBean? = if (updateModels.containsKey(venusType)) currentModels[venusType] else findVenusModel(venusType)
            if (model != null && model.state == 6) {
                //等待下载状态时，传全部下载的文件
                if (!updateModels.containsKey(venusType) || isCheckState) {
                    val pathList = ArrayList<String>()
                    val basePath =
                        VenusResourceUtils.getModelDir(context, model)
                    for (dirName in model.fileList) {
                        pathList.add(basePath + File.separator + dirName)
                    }
                    venusModelPaths[venusType] = pathList.toTypedArray()
                }
            }
        }
        return venusModelPaths
    }

    /**
     * Each successful unzip is checked with isResourceComplete before it is accepted. On success
     * the active model moves to the result's state with progress 1. On a mismatch it drops to
     * state 0, so the next load downloads again.
     */
    private fun onUnzipSucceeded(result: VenusResult) {
        val ztype: String = VenusResourceUtils.unzipKey(result.zipFilePath)
        val dirType: String = VenusResourceUtils.dirKey(result.venusFileDir)
        var model: VenusModelBean? = findVenusModel(result.venusType)
        var venusModelBeans: HashMap<String, Array<String>>? = null
        if (model != null && model !== updateModels[result.venusType] && isSameModel(
                model,
                result,
                ztype,
                dirType
            )
        ) {
            // Checks that the unpacked files match the bean's expected resources before the model
            // is marked complete.
            if (VenusResourceUtils.isResourceComplete(
                    context,
                    model
                )
            ) {
                model.state = result.code
                model.progress = 1f
                GourdLog.info("VenusResourceServiceImpl", "newVenusModelMap.onCallUnzipSuccess : $model")
                val startTime = loadStartTimes[result.venusType]
                if (startTime != null) {
                    val dt: Long = SystemClock.elapsedRealtime() - startTime
                    loadStartTimes.remove(result.venusType)
                    VenusResourceUtils.reportLoadSuccess(dt, result.venusType, model.version)
                }

                //逐次回调
                synchronized(
                    listeners
                ) {
                    val listeners = ArrayList(
                        listeners
                    )
                    for (listener in listeners) {
                        //如果没有所关心的kind，跳过
                        if (listener.validModelTypeList()?.contains(model.type) == true) {
                            venusModelBeans = getLoadedFilePaths(
                                false,
                                model.type
                            )
                            Logger.info(
                                "VenusResourceServiceImpl",
                                "whs venus model success url:" + result.url
                            )
                            listener.onSingleVenusSuccess(model.type, venusModelBeans?.get(model.type) ?: arrayOf())
                        }
                    }
                }
            } else {
                // Resetting to 0 makes loadModelProgress start a fresh download next time instead
                // of unzipping the same zip again.
                model.state = 0
                model.progress = result.progress
                GourdLog.error("VenusResourceServiceImpl", java.lang.Exception("下载解压后下发的文件名列表和解压后的文件名不一致"), "newVenusModelMap.onCallUnzipFail : $model")
                val startTime = loadStartTimes[result.venusType]
                if (startTime != null) {
                    val dt: Long = SystemClock.elapsedRealtime() - startTime
                    loadStartTimes.remove(result.venusType)
                    VenusResourceUtils.reportLoadFail(dt, result.venusType, model.version, "md5 Fail")
                }
                synchronized(
                    listeners
                ) {
                    val listeners = ArrayList(
                        listeners
                    )
                    for (listener in listeners) {
                        //如果没有所关心的kind，跳过
                        if (listener.validModelTypeList()?.contains(model.type) == true) {
                            listener.onSingleVenusFail(
                                model.type, java.lang.Exception("下载解压后下发的文件名列表和解压后的文件名不一致"),
                                VenusErrorInfo(VenusErrorCode.FILE_MATCH_FAILED, result.url, "model:${model.type} file match fail")
                            )
                        }
                    }
                }
            }
        }
        model = updateModels[result.venusType]
        if (model != null && isSameModel(
                model,
                result,
                ztype,
                dirType
            )
        ) { //更新新的zip文件
            if (VenusResourceUtils.isResourceComplete(
                    context,
                    model
                )
            ) {
                model.state = result.code
                model.progress = 1f
                GourdLog.info("VenusResourceServiceImpl", "updateVenusModelMap.onCallUnzipSuccess : $model")
                // Promotes the staged update. It replaces the current entry and candidate index 0,
                // then leaves updateModels before listeners are told. getLoadedFilePaths then
                // finds the new bean through findVenusModel and returns the new version's paths.
                currentModels[model.type] = model
                if (candidateModels[result.venusType] != null && candidateModels[result.venusType]!!.size > 0) {
                    candidateModels[model.type]!![0] = model
                }
                updateModels.remove(result.venusType)
                GourdLog.info("VenusResourceServiceImpl", "将最新的版本更新到当前列表 : $model")
                val startTime = loadStartTimes[result.venusType]
                if (startTime != null) {
                    val dt: Long = SystemClock.elapsedRealtime() - startTime
                    loadStartTimes.remove(result.venusType)
                    VenusResourceUtils.reportLoadSuccess(dt, result.venusType, model.version)
                }

                //逐次回调
                synchronized(
                    listeners
                ) {
                    val listeners = ArrayList(
                        listeners
                    )
                    for (listener in listeners) {
                        //如果没有所关心的kind，跳过
                        if (listener.validModelTypeList()?.contains(model.type) == true) {
                            venusModelBeans = getLoadedFilePaths(
                                false,
                                model.type
                            )
                            Logger.info(
                                "VenusResourceServiceImpl",
                                "whs venus model success url:" + result.url
                            )
                            listener.onSingleVenusSuccess(model.type, venusModelBeans?.get(model.type) ?: arrayOf())
                        }
                    }
                }
                // Saves the promoted record on io without blocking the main thread. Both result
                // handlers are empty, so a failed update is silently ignored.
                Observable.just(model)
                    .map {
                        dao?.update(VenusResourceUtils.toRecord(it))
                        true
                    }.subscribeOn(Schedulers.io())
                    .subscribe({}, {})
            } else {
                // A staged update that fails verification resets to state 0. It stays in
                // updateModels, so the next load for its type tries it again.
                model.state = 0
                model.progress = result.progress
                GourdLog.info("VenusResourceServiceImpl", "newVenusModelMap.onCallUnzipFail : $model")
                val startTime = loadStartTimes[result.venusType]
                if (startTime != null) {
                    val dt: Long = SystemClock.elapsedRealtime() - startTime
                    loadStartTimes.remove(result.venusType)
                    VenusResourceUtils.reportLoadFail(dt, result.venusType, model.version, "file list error")
                }
                synchronized(
                    listeners
                ) {
                    val listeners = ArrayList(
                        listeners
                    )
                    for (listener in listeners) {
                        //如果没有所关心的kind，跳过
                        if (listener.validModelTypeList()?.contains(model.type) == true) {
                            listener.onSingleVenusFail(
                                model.type, java.lang.Exception("下载解压后下发的文件名列表和解压后的文件名不一致"),
                                VenusErrorInfo(VenusErrorCode.FILE_MATCH_FAILED, result.url, "model:${model.type} file match fail 2")
                            )
                        }
                    }
                }
            }
        }
    }



    /**
     * Fails only the listeners whose valid types include this type. The message is wrapped in a
     * new Exception for logging and for the callback.
     */
    private fun notifyLoadFailed(venusType: String, errorMsg: String, errorInfo: VenusErrorInfo) {
        synchronized(
            listeners
        ) {
            val listeners = ArrayList(
                listeners
            )
            for (listener in listeners) {
                //如果没有所关心的kind，跳过
                if (listener.validModelTypeList()?.contains(venusType) == true) {
                    GourdLog.error("VenusResourceServiceImpl", java.lang.Exception(errorMsg), "onCallStartLoadFail")
                    listener.onSingleVenusFail(venusType, java.lang.Exception(errorMsg), errorInfo)
                }
            }
        }
    }



    /**
     * Does nothing until the local sync has run. For each registered type with candidates, the
     * first candidate below the minimum version is ignored. With no current model, the first
     * candidate is adopted and inserted. When the candidate is newer, it is either staged or
     * adopted. An equal or older candidate changes nothing.
     */
    internal fun updateVenusModels() {
        if (initialized.get()) { // 遍历更新所有的模型
            synchronized(currentModels) {
                val lists = VenusTypeRegistry.allTypes
                for (item in lists) {
                    val currentModel = currentModels[item]
                    val list = candidateModels[item]
                    if (list.isNullOrEmpty()) {
                        continue
                    }
                    val minVersion = VenusResourceUtils.VENUS_MIN_VERSION[item] ?: "1.0"
                    val firstModel = list[0] // 获取新版本的模型
                    // A blank version is set to "1.0" on the candidate bean itself before any
                    // comparison.
                    if (TextUtils.isEmpty(firstModel.version)) {
                        firstModel.version = "1.0"
                    }
                    // 版本过低老版本不处理
                    if (VenusVersion(firstModel.version).compareTo(VenusVersion(minVersion)) >= 0) {
                        // 没有老的版本，把第一个真接更新到列表记录中
                        if (currentModel == null) { // 没有老版本将列表中的第一个直接更新掉当前列表
                            currentModels[item] = firstModel
                            dao?.insert(VenusResourceUtils.toRecord(firstModel))
                            continue
                        }else if (VenusVersion(firstModel.version).compareTo(VenusVersion(currentModel.version)) > 0) {
                            val minList = java.util.ArrayList<VenusModelBean>()
                            for(candidate in list){
                                if(candidate.version == currentModel.version){
                                    minList.add(candidate)
                                }
                            }
                            // Staged only when the candidates still list the current version, the
                            // current model is complete, and the new one has not reached state 3.
                            // Example: current 1.0 complete with candidates [2.0 in state 0, 1.0]
                            // stages 2.0. Candidates [2.0] alone delete 1.0's files and adopt 2.0.
                            if(minList.isNotEmpty() && currentModel.state == 6 && firstModel.state < 3){
                                updateModels[item] = firstModel
                            }else{
                                deleteModelFiles(currentModel, list)
                                //记录第一个版本到当前列表中
                                currentModels[item] = firstModel
                                dao?.update(VenusResourceUtils.toRecord(firstModel))
                            }
                        }
                    }
                }
            }


        }
    }

    /**
     * Always deletes the unpacked directory. The zip is kept only when another bean in the list
     * has the same md5, since that bean may still use it. A null list deletes the zip as well.
     */
    private fun deleteModelFiles(model: VenusModelBean, list: MutableList<VenusModelBean>?) {
        var sameMd5Models: MutableList<VenusModelBean>? = null
        if (list != null) {
            sameMd5Models = ArrayList<VenusModelBean>()
            for (f in list) {
                if (f.md5 == model.md5) {
                    sameMd5Models.add(f)
                }
            }
        }
        val oldModelFilePath =
            VenusResourceUtils.getModelDir(context, model)
        FileUtils.delete(File(oldModelFilePath))
        //删除zip包也同时删除
        if(sameMd5Models ==null || sameMd5Models.isEmpty()){
            val oldZipFilePath =
                VenusResourceUtils.getZipFilePath(context, model)
            FileUtils.delete(File(oldZipFilePath))
        }
    }

    /**
     * Disposes and removes under the map lock, so no addDisposable for the same type can slip in
     * between.
     */
    private fun cancelAndRemoveDisposable(venusType: String?) {
        synchronized(disposables) {
            disposeModel(venusType)
            disposables.remove(venusType)
        }
    }

    private fun disposeModel(venusType: String?) {
        if (venusType != null && disposables.containsKey(venusType)) {
            val disposable: Disposable? = disposables[venusType]
            if (disposable != null && !disposable.isDisposed) {
                disposable.dispose()
            }
        }
    }

    /**
     * Disposes every pipeline, then empties the map under one lock.
     */
    private fun disposeAll() {
        synchronized(disposables) {
            for (venusType in disposables.keys) { // 遍历取消所有的下载信息
                disposeModel(venusType)
            }
            disposables.clear()
        }
    }

    override fun register(listener: VenusListener?) {
        if (listener != null) {
            // Adding checks contains first, so the same listener by equals is registered only
            // once.
            synchronized(listeners) { if (!listeners.contains(listener)) listeners.add(listener) }
        }
    }

    override fun unRegister(listener: VenusListener?) {
        if (listener != null) {
            synchronized(listeners) { if (listeners.contains(listener)) listeners.remove(listener) }
        }
    }

    /**
     * Must run before any other call. The database is built only on the first call. The wifi and
     * mobile flags are seeded from NetworkUtils2.getNetworkType before the monitor starts. They
     * decide whether the first network event counts as a change.
     */
    override fun init(context: Context) {
        this.context = context
        if (dao == null) {
            val db: VenusModelDatabase = Room.databaseBuilder(context, VenusModelDatabase::class.java, "venus_model")
                .addMigrations(MIGRATION_1_2)
                .build()
            dao = db.venusModelDao()
        }
        setWifi(NetworkUtils2.getNetworkType(context) == 2)
        setMobile(NetworkUtils2.getNetworkType(context) == 1)
        initNetworkMonitor(context)
        VenusResourceUtils.registerConfigCallbacks()
    }

    private fun initNetworkMonitor(context: Context) {
        // API 24 and later use a network callback with a default request, and exceptions from
        // requestNetwork are logged. Earlier versions register a connectivity broadcast receiver.
        if (Build.VERSION.SDK_INT >= 24) {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            manager?.apply {
                try {
                    requestNetwork(NetworkRequest.Builder().build(), getNetworkCallback)
                } catch (e: Exception) {
                    GourdLog.logException("initNetWorkMonitor", e)
                }
            }
        } else {
            val filter = IntentFilter()
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            context.registerReceiver(NetworkConnectChangedReceiver(), filter)
        }
    }

    // 默认模型没有全部加载时重新预加载
    internal fun preloadOnNetworkChange(whenToCall: String) {
        // Uses isCheckState false, so a type with a staged update counts as not loaded. Example:
        // five registered types with four reported give a preLoad of all five.
        val arrays = VenusTypeRegistry.allTypes
        val arr = getLoadedFilePaths(false, *arrays)
        if (arr.size < VenusTypeRegistry.allTypes.size) {
            preLoad(whenToCall, *VenusTypeRegistry.allTypes)
        }
    }

    /**
     * Stops pipelines and clears listeners and remote state. currentModels and initialized are
     * kept, so a later preLoad skips the database reload but fetches the remote config again.
     * destroyed blocks network-triggered preloads until preLoad clears it.
     */
    override fun onDestroy() {
        destroyed = true
        synced.set(false)
        updating.set(false)
        updateModels.clear()
        candidateModels.clear()
        listeners.clear()
        loadStartTimes.clear()
        disposeAll()
    }

    internal var destroyed: Boolean = false

    /**
     * Preloads only on a change into wifi or cellular while the service is alive. onLost clears
     * both flags, so the next capability change counts as new.
     */
    private class VenusNetworkCallback constructor(private val mResourceService: VenusResourceServiceImpl) : ConnectivityManager.NetworkCallback() {

        override fun onLost(network: Network) {
            mResourceService.setWifi(false)
            mResourceService.setMobile(false)
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            // Networks without internet capability leave the flags alone. A transport that is
            // neither wifi nor cellular also changes nothing.
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    if (!mResourceService.getWifi() && !mResourceService.destroyed) {
                        mResourceService.preloadOnNetworkChange(
                            "VenusMetaDataManager networkCallback onCapabilitiesChanged Wifi"
                        )
                    }
                    mResourceService.setWifi(true)
                    mResourceService.setMobile(false)
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    if (!mResourceService.getMobile() && !mResourceService.destroyed) {
                        mResourceService.preloadOnNetworkChange(
                            "VenusMetaDataManager networkCallback onCapabilitiesChanged Mobile"
                        )
                    }
                    mResourceService.setWifi(false)
                    mResourceService.setMobile(true)
                }
            }
        }
    }

    fun setWifi(isWifi: Boolean) {
        wifi = isWifi
    }

    fun getWifi(): Boolean {
        return wifi
    }

    fun setMobile(isMobile: Boolean) {
        mobile = isMobile
    }

    fun getMobile(): Boolean {
        return mobile
    }

    /**
     * 动态网络变更广播接收器
     */
    @ProguardKeepClass
    inner class NetworkConnectChangedReceiver : BroadcastReceiver() {

        /**
         * Follows the same logic as VenusNetworkCallback for older APIs. Missing or disconnected
         * network info clears both flags, so the next connection triggers a preload.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            if (action == ConnectivityManager.CONNECTIVITY_ACTION) {
                val connectionManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val info = connectionManager.activeNetworkInfo
                info?.let {
                    if (it.isConnected) {
                        if (it.type == ConnectivityManager.TYPE_WIFI) {
                            if (!getWifi() && !destroyed) {
                                preloadOnNetworkChange(
                                    "VenusResourceServiceImpl" + " " +
                                            "NetworkConnectChangedReceiver WiFi"
                                )
                            }
                            setWifi(true)
                            setMobile(false)
                        } else if (it.type == ConnectivityManager.TYPE_MOBILE) {
                            if (!getMobile() && !destroyed) {
                                preloadOnNetworkChange(
                                    "VenusResourceServiceImpl" +
                                            " " + "NetworkConnectChangedReceiver Mobile"
                                )
                            }
                            setWifi(false)
                            setMobile(true)
                        }
                    } else {
                        setWifi(false)
                        setMobile(false)
                    }
                } ?: kotlin.run {
                    setWifi(false)
                    setMobile(false)
                }
            }
        }
    }

    /**
     * Sets state 6 and progress 1 when the unpacked resources verify, and state 3 and progress
     * 0.85 when only the zip is present. Otherwise the bean's state and progress are left as they
     * are.
     */
    private fun updateModelState(model: VenusModelBean) {
        if (VenusResourceUtils.isResourceComplete(context, model)) {
            model.state = 6
            model.progress = 1f
        } else { // 检查是否下载完成
            if (VenusResourceUtils.isZipDownloaded(context, model)) {
                model.state = 3
                model.progress = 0.85f
            }
        }

    }
}
