/*
 * Loads effect categories for a given URL, turns them into local items, and takes each item
 * through download, MD5 check and unzip so the UI can show and apply it. loadEffectData fetches on
 * the IO thread, filters with filterLocalCategories, and publishes loadState on the main thread.
 * prepareLocalEffect chains debug handling, cache checks, download and unzipEffect, and every
 * change to an item reaches observers through updateEffectItem as effectUpdate. Item state is a
 * plain integer that the code moves from 0 up to 5, with 6 for a failure. saveCategoryState
 * cancels all running work and resets unfinished items when a tab is left.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

import android.app.Application
import android.os.Looper
import android.os.Parcelable
import android.util.ArrayMap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.bi.basesdk.util.FileUtils
import com.yy.mobile.util.StringUtils
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.edit.model.EffectCategory
import com.bi.minivideo.main.camera.edit.model.EffectItem
import com.bi.minivideo.main.camera.edit.model.EffectItemExtJson
import com.bi.minivideo.main.camera.edit.model.LocalEffectCategory
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem
import com.bi.minivideo.main.camera.edit.model.StickerGroupExpandJson
import com.bi.minivideo.main.camera.edit.repo.EffectRepository
import com.bi.minivideo.utils.DeviceUtils
import com.google.common.io.Files
import com.yy.mobile.http.download.DownloadMgr
import com.yy.mobile.util.MD5Utils
import com.yy.mobile.util.log.MLog
import app.prefs.CommonPrefs
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import storage.AppDirProvider
import java.io.File

class EffectBrushViewModel(context: Application) : AndroidViewModel(context) {

    companion object {

        private const val LOG_TAG = "EffectBrushViewModel"
    }

    /**
     * Carries LoadState values: 1 while loading, 4 when loaded, 5 with a message string on empty
     * or failed loads, and 0 after saveCategoryState cancels a running load.
     */
    val loadState: MutableLiveData<LoadState> = MutableLiveData()

    /**
     * Cleared and refilled only when a load succeeds, and indexed by the category position the
     * caller passes in.
     */
    val categories: ArrayList<LocalEffectCategory> = ArrayList()

    /**
     * categoryIndex and effectUrl together are the current selection, so updateSelection can tell
     * whether a reload is needed.
     */
    private var categoryIndex: Int = 0

    private var effectUrl = ""

    private var loadDisposable: Disposable? = null

    /**
     * Holds one subscription per prepareLocalEffect call, so all running downloads can be
     * cancelled in one step.
     */
    private var disposables = CompositeDisposable()

    val effectUpdate: MutableLiveData<LocalEffectItem> = MutableLiveData()

    /**
     * Keeps the view state that saveCategoryState stores for each category index, and
     * getSavedState returns it.
     */
    private val savedStates: ArrayMap<Int, Parcelable?> = ArrayMap()


    fun updateSelection(index: Int, url: String) {
        // Nothing reloads when both the index and the URL match the current selection. A change in
        // either one starts a fresh load.
        if (effectUrl == url && categoryIndex == index) {
            MLog.info(LOG_TAG, "Data No Changed")
            return
        }
        effectUrl = url
        categoryIndex = index
        loadEffectData()
    }

    private fun isDeviceSupported(effectItemExtJson: EffectItemExtJson?): Boolean =
        if (effectItemExtJson == null) true else DeviceUtils.isSupported(effectItemExtJson.dependOnDevice)


    /**
     * Leaving a tab cancels every running download and any running load. It then resets the states
     * of that tab's items so they can be prepared again later.
     */
    fun saveCategoryState(cateGoryIndex: Int, state: Parcelable) {
        savedStates[cateGoryIndex] = state
        MLog.info(LOG_TAG, "Leave Tab Category:")
        //dispose  download task in the disposables
        disposables.dispose()
        // A disposed CompositeDisposable disposes anything added to it afterwards, so a new one is
        // needed before prepareLocalEffect can add more.
        disposables = CompositeDisposable()

        if (loadDisposable != null) {
            if (!loadDisposable!!.isDisposed) {
                loadDisposable?.dispose()
                // Only a load that was still running is reported as reset to 0. A load that had
                // already finished keeps its state.
                loadState.value = LoadState(0L, 0)
            }
        }
        refreshCategoryEffectDownloadState(cateGoryIndex)
    }


    /**
     * An index outside categories throws, so callers must stay within the loaded count.
     */
    fun getCategoryIcons(index: Int): List<LocalEffectItem> = categories[index].icons

    fun getSavedState(index: Int): Parcelable? = savedStates[index]

    fun reloadEffects() {
        // 1 = loading, 4 = loaded
        if (loadState.value != null && (loadState.value!!.state == 1L || loadState.value!!.state == 4L)) {
            MLog.info(LOG_TAG, "is loading Effect Data! Skip")
            return
        }
        loadEffectData()
    }


    private fun loadEffectData() {
        // Any earlier load is cancelled first, so a late result from an old URL cannot overwrite
        // categories.
        if (loadDisposable != null) {
            if (!loadDisposable!!.isDisposed) {
                loadDisposable?.dispose()
            }
        }
        MLog.info(LOG_TAG, "Load %s Effect Data Start!", categoryIndex)
        loadState.value = LoadState(1L, 0)
        //fetch category & items
        val observable = EffectRepository.getInstance()
            .fetchEffects(effectUrl)
            .map {
                //filter
                filterLocalCategories(it.data)
            }.doOnNext {
                // Only the first category gets the debug entry, and addDebugEffect puts it at
                // position 0.
                if (it.isNotEmpty()) {
                    val localEffectCategory = it[0]
                    //add debug effect in the first Category
                    addDebugEffect(localEffectCategory)
                }
                //prepare sticker effect
                it.forEach { category ->
                    val categoryExtJsonObj = category.category.extendObj
                    // Items in sticker-type categories start preparing right away on the IO
                    // thread, before the result reaches the main thread. Items in other categories
                    // are prepared only when prepareLocalEffect is called for them.
                    if (categoryExtJsonObj?.type == StickerGroupExpandJson.StickerType.STICKER) {
                        category.icons.forEach { localEffectItem ->
                            prepareLocalEffect(localEffectItem)
                        }
                    }
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        loadDisposable = observable.subscribe(
            Consumer {
                // Replaces the list in place, so callers holding a reference to categories see the
                // new items.
                categories.clear()
                categories.addAll(it)
                if (it.isEmpty()) {
                    loadState.value = LoadState(5L, R.string.str_null_data)
                } else {
                    loadState.value = LoadState(4L, 0)
                }
                MLog.info(
                    LOG_TAG, "Load %s Effect Data Success! Count: %s",
                    categoryIndex, it.size
                )
            },
            Consumer {
                loadState.value = LoadState(5L, R.string.no_data_click_refresh)
                MLog.error(LOG_TAG, "Load %s Effect Data Failed!", it, categoryIndex)
            }
        )
    }


    /**
     * Runs the item through its stages on the IO thread and sends each new state to effectUpdate
     * on the main thread. A failure anywhere in the chain sets state 6.
     */
    fun prepareLocalEffect(effectItem: LocalEffectItem) {
        val observable = Observable.just(effectItem)
            .subscribeOn(Schedulers.io())
            .doOnNext {
                // A debug item counts as downloaded, and it points at the debug folder, which
                // unzipEffect later reads as it is.
                if (effectItem.isDebug) {
                    effectItem.state = 3
                    effectItem.downloadPercent = 100
                    effectItem.zipPath =
                        "${AppDirProvider.getRootDir()}${File.separator}debug"
                }
            }
            .doOnNext {
                // A failed item starts over from 0, so calling this again retries the download.
                if (effectItem.state == 6) {
                    effectItem.state = 0
                }
            }
            //verify zip file if already exists ?
            .doOnNext {
                val file = File(effectItem.getZipPath())
                // A zip already on disk is reused only when its MD5 matches. For example, with the
                // item in state 0 and a matching file, the state becomes 3 and the download step
                // is skipped.
                if (effectItem.state < 3 && file.exists()) {
                    val md5 = MD5Utils.fileMd5(file)
                    if (md5 == effectItem.info.md5) {
                        effectItem.state = 3
                        effectItem.downloadPercent = 100
                        effectItem.zipPath = file.path
                        MLog.info(
                            LOG_TAG,
                            "prepareLocalEffect , Local zip is valid! Skip download! MD5 %s",
                            effectItem.info.md5
                        )
                    } else {
                        MLog.info(LOG_TAG, "zip file md5 not match %s FileLength: %s ", md5, file.length())
                        file.deleteOnExit()
                    }
                } else {
                    MLog.info(LOG_TAG, "zip file %s Not exists ", file.name)
                }
            }
            .flatMap {
                if (it.state < 3) {
                    // Only an item in state 0 sends a "started" update before downloading. An item
                    // already at 1 or 2 downloads again without that update.
                    if (it.state == 0) {
                        it.state = 1
                        updateEffectItem(it)
                    }
                    //start download
                    DownloadMgr.getIns()
                        .downloadWithProgress(
                            it.info.url,
                            it.getZipPath()
                        )
                        .subscribeOn(Schedulers.io())
                        .map { fileInfo ->
                            it.downloadPercent = fileInfo.mProgress
                            // Each progress event is mapped here. Until the download is done the
                            // state stays 2, and the finished file moves the state to 3 or, on an
                            // MD5 mismatch, to 6.
                            if (fileInfo.mIsDone && fileInfo.mFile != null) {
                                // An empty MD5 in the item info skips verification and accepts the
                                // file.
                                if (!StringUtils.isEmpty(it.info.md5) && it.info.md5 != MD5Utils.fileMd5(
                                        fileInfo.mFile
                                    )
                                ) {
                                    MLog.error(LOG_TAG, "verify MD5 failure")
                                    effectItem.state = 6
                                } else {
                                    it.zipPath = fileInfo.mFile.path
                                    it.state = 3
                                }
                            } else {
                                it.state = 2
                            }
                            it
                        }

                } else {
                    //success
                    Observable.just(effectItem)
                }
            }
            .map {
                //unzipEffect
                if (it.state == 3) {
                    // Unzipping happens on the IO thread for each emission that reaches state 3,
                    // before it is sent to the main thread.
                    unzipEffect(it)
                }
                it
            }
            .observeOn(AndroidSchedulers.mainThread())

        val disposable = observable.subscribe(
            Consumer {
                updateEffectItem(it)
            },
            Consumer {
                effectItem.state = 6
                updateEffectItem(effectItem)
                MLog.error(LOG_TAG, "Download Failed! %s ", it, effectItem.info.md5)
            }
        )
        disposables.add(disposable)
    }

    /**
     * An index outside categories is ignored. The reset runs on the IO thread and changes the
     * items in place without sending effectUpdate.
     */
    private fun refreshCategoryEffectDownloadState(category: Int) {
        if (category < categories.size && category >= 0) {
            Observable.just(categories[category].icons)
                .flatMapIterable {
                    it
                }
                .doOnNext(this::refreshItemState)
                .toList()
                .subscribeOn(Schedulers.io())
                .subscribe(
                    Consumer {
                        MLog.info(LOG_TAG, "Refresh Item State ")
                    },
                    Consumer {
                        MLog.warn(LOG_TAG, "Refresh Item State Failed", it)
                    }
                )
        }
    }

    private fun refreshItemState(it: LocalEffectItem) {
        if (it.isDebug) {
            it.state = 3
            it.downloadPercent = 100
            it.zipPath = "${AppDirProvider.getRootDir()}${File.separator}debug"
        } else {
            // Items that had not finished downloading (state 0 to 2) go back to 0. Items at 3 or
            // above keep their progress.
            if (it.state <= 2) {
                it.state = 0
                MLog.info(LOG_TAG, "Refresh Item State  md5: %s", it.info.md5)
            }
        }
    }

    /**
     * Unzips the item's archive into a folder next to the zip, named by its MD5. For example, a
     * zip at root/42/ab12.zip unzips into root/42/ab12. It then finds the effect file and the UI
     * config file in that folder. A debug item reuses its folder and skips the unzip.
     */
    private fun unzipEffect(localEffectItem: LocalEffectItem) {
        MLog.info(LOG_TAG, "unzipEffect begin zipPath" + localEffectItem.getZipPath())
        val unzipPath: String
        if (!localEffectItem.isDebug) {
            localEffectItem.state = 4
            val zipPath = File(localEffectItem.getZipPath()).parent
            unzipPath = zipPath + File.separator + localEffectItem.info.md5
            val unzipCount = FileUtils.unzipFiles(localEffectItem.getZipPath(), unzipPath)
            // When nothing is unzipped the method returns with the state left at 4 and no paths
            // set.
            if (unzipCount <= 0) {
                MLog.error(
                    LOG_TAG,
                    "unzipEffect unZip zipPath=" + localEffectItem.getZipPath() + "nZipFileCount=" + unzipCount
                )
                return
            }
        } else {
            unzipPath = localEffectItem.getZipPath()
        }

        val file = File(unzipPath)
        var effectFile: File? = null
        var confFile: File? = null
        // The search is breadth-first and stops once both files are found. If several .ofeffect
        // files are met before uiinfo.conf, the last one seen is kept.
        for (f in Files.fileTraverser().breadthFirst(file)) {
            if (!f.isFile) {
                continue
            }
            val name = f.name
            if (name.endsWith(".ofeffect")) {
                effectFile = f
            }

            if ("uiinfo.conf" == f.name) {
                confFile = f
            }
            if (effectFile != null && confFile != null) {
                break
            }
        }
        //verify effect file
        if (null == effectFile || !effectFile.exists()) {
            MLog.error(LOG_TAG, "effect file not found [id:%d]", localEffectItem.info.id)
            // The state still moves to 5 below even without an effect file, so callers must check
            // for an empty effectPath.
            localEffectItem.effectPath = ""
        } else {
            localEffectItem.unzipPath = unzipPath
            localEffectItem.effectPath = effectFile.absolutePath
            localEffectItem.hasSound = "6" == localEffectItem.info.operationType ||
                "7" == localEffectItem.info.operationType
        }
        //verify conf file
        if (null == confFile || !confFile.exists()) {
            MLog.warn(LOG_TAG, "uiconfig file not found")
        } else {
            localEffectItem.uiConfigPath = confFile.absolutePath
        }
        localEffectItem.state = 5
        MLog.info(LOG_TAG, "Prepared Effect ID: %s MD5: %s", localEffectItem.info.id, localEffectItem.info.md5)
    }


    private fun updateEffectItem(item: LocalEffectItem) {
        // LiveData.setValue must run on the main thread, so a call from a worker thread is posted
        // there and runs again.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            MLog.info(
                LOG_TAG,
                "update Effect MD5:%s State:%s  ",
                item.info.md5, item.state
            )
            effectUpdate.value = item
        } else {
            YYTaskExecutor.postToMainThread {
                updateEffectItem(item)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the item downloads held in disposables when the ViewModel goes away.
        disposables.dispose()
    }

    /**
     * Adds a local debug entry only when the conf_key_switch preference is on and the debug folder
     * exists and contains files.
     */
    private fun addDebugEffect(it: LocalEffectCategory) {
        val devMode = CommonPrefs.instance().getBoolean("conf_key_switch", false)
        val debugPath = "${AppDirProvider.getRootDir()}${File.separator}debug"
        val debugFile = File(debugPath)
        if (!devMode || !debugFile.exists() || debugFile.listFiles().size == 0) {
            MLog.warn(LOG_TAG, "no debug effect")
        } else {
            val localDebugEffect = LocalEffectItem()
            localDebugEffect.isDebug = true
            val iconItem = EffectItem()
            iconItem.thumb = "file:///android_asset/of_debug_local_effect.png"
            iconItem.name = "调试特效"
            localDebugEffect.info = iconItem
            it.icons.add(0, localDebugEffect)
        }
    }

    /**
     * Converts server categories into local ones. It drops items the device does not support, and
     * then drops any category left with no items. An item whose zip is already cached at
     * root/<id>/<md5>.zip with a matching MD5 starts at state 3, with its zip and unzip paths
     * already set.
     */
    private fun filterLocalCategories(categories: List<EffectCategory>): List<LocalEffectCategory> {
        val localCategories = ArrayList<LocalEffectCategory>()
        categories.forEach {
            val localEffectCategory = LocalEffectCategory()
            localEffectCategory.category = it
            it.icons.forEach { item ->
                val localEffectItem =
                    LocalEffectItem()
                localEffectItem.setInfo(item)
                localEffectItem.setCategoryId(it.id)
                // A missing extension object counts as supported, so only items that name device
                // requirements can be filtered out.
                if (!isDeviceSupported(localEffectItem.getEffectItemExtJson())
                ) {
                    MLog.debug(
                        LOG_TAG,
                        "covertLocalEffectList is not DeviceSupport localEffectItem=%s",
                        localEffectItem
                    )
                } else {
                    val file = File(
                        AppDirProvider.getRootDir() + File.separator + localEffectItem.info.id +
                            File.separator + localEffectItem.info.md5 + ".zip"
                    )
                    if (file.exists() && MD5Utils.fileMd5(file) == localEffectItem.info.md5) {
                        localEffectItem.state = 3
                        localEffectItem.zipPath = file.path
                        localEffectItem.unzipPath =
                            AppDirProvider.getRootDir() + File.separator + localEffectItem.info.id +
                                File.separator + localEffectItem.info.md5
                    }
                    localEffectCategory.icons.add(localEffectItem)
                }
            }
            if (localEffectCategory.icons.isNotEmpty()) {
                localCategories.add(localEffectCategory)
            }
        }
        return localCategories
    }

}
