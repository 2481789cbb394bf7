/*
 * Holds the state of a multi-clip picker and editor and turns the chosen items into one draft
 * video. The image, video and ordered lists change through the add and remove methods, and
 * allItems changes through addItem. A mediator list joins three of these lists, and every item
 * added by addItem gets a MultiClipVideoInfo in clipInfos, whose trim range the editing methods
 * set. Export first runs photoToVideo, which turns type-1 items into short videos and appends
 * every item. Then save2 fills in the draft paths, transcodes each clip in turn, joins the
 * outputs, snapshots frames and saves the draft record. The engine callbacks are wrapped as
 * ObservableCall or Call2 classes and chained with RxJava.
 */
package com.bi.minivideo.main.camera.localvideo.multiclip

import android.annotation.SuppressLint
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ai.fly.utils.MediaStoreUtil
import com.bi.minivideo.data.bean.VideoInfo
import com.bi.minivideo.data.core.ICameraCore
import com.bi.minivideo.draft.DraftModel
import com.bi.minivideo.main.camera.VideoRecordConstants
import com.bi.minivideo.main.camera.localvideo.SnapshotProgress
import com.bi.minivideo.main.camera.localvideo.presenter.ClipVideoInfo
import com.bi.minivideo.main.camera.model.CameraModel
import com.bi.minivideo.opt.RecordPrivate
import com.bi.minivideo.utils.VideoNameUtil
import com.dralavo.arch.observable.Call2
import com.dralavo.arch.observable.ObservableAdapter
import com.dralavo.arch.observable.ObservableCall
import com.dralavo.commonutil.system.RuntimeContext
import com.ycloud.api.config.PictureClip
import com.ycloud.api.process.MediaListener
import com.ycloud.api.process.PhotoToVideoComposer
import com.ycloud.api.process.VideoTranscoder
import com.ycloud.api.process.VideoConcatenator
import com.ycloud.api.process.FrameSnapshotter
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.FP
import com.yy.mobile.util.FileUtil
import com.yy.mobile.util.VersionUtil
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import statistics.StatisticsManager
import tv.athena.core.axis.Axis
import java.io.File

class MultiClipViewModel : ViewModel() {

    @Retention(AnnotationRetention.SOURCE)
    annotation class MultiClipMode

    /**
     * Carries the trim pass state: duration is the time still to share out, and list holds the
     * clips that still need another equal-share pass; an empty list ends autoClip.
     */
    data class Result(val duration: Int, val list: ArrayList<MultiClipVideoInfo>)

    /**
     * One MultiClipVideoInfo per item added by addItem, in the same order as allItems; removeClip
     * keeps the two in step.
     */
    val clipInfos = MutableLiveData<ArrayList<MultiClipVideoInfo>>()
    private val allItems = MutableLiveData<ArrayList<LocalInfo>>()
    private val videoItems = MutableLiveData<ArrayList<LocalInfo>>()
    private val imageItems = MutableLiveData<ArrayList<LocalInfo>>()
    private val orderedItems = MutableLiveData<ArrayList<LocalInfo>>()
    /**
     * Rebuilt by updateOrderedItems whenever the image, video or all list is reassigned, as images
     * first, then videos, then all items.
     */
    private val mergedItems = MediatorLiveData<ArrayList<LocalInfo>>()

    /**
     *  用于获取各类视频/图片列表
     */
    val allLiveData: MutableLiveData<ArrayList<LocalInfo>> get() = allItems
    val orderedLiveData: MutableLiveData<ArrayList<LocalInfo>> get() = orderedItems
    val imageLiveData: MutableLiveData<ArrayList<LocalInfo>> get() = imageItems
    val videoLiveData: MutableLiveData<ArrayList<LocalInfo>> get() = videoItems
    val mergedLiveData: MediatorLiveData<ArrayList<LocalInfo>> get() = mergedItems

    /**
     *  草稿数据
     */
    private val draftModel = DraftModel()
    /**
     * Starts at -1 and is replaced from CameraModel in init and again in prepareDraftForSave, so
     * the draft paths follow the current camera draft.
     */
    private var draftId = -1L
    var draft: RecordPrivate
    init {
        // Every list gets a non-null empty value before registerSelectValue, because
        // updateOrderedItems dereferences all three source lists with !!.
        draftId = CameraModel.getInstance().getDraftId()
        draft = draftModel.getRecord(draftId)
        clipInfos.value = arrayListOf()
        allItems.value = arrayListOf()
        videoItems.value = arrayListOf()
        imageItems.value = arrayListOf()
        orderedItems.value = arrayListOf()
        registerSelectValue()
    }

    //////////////////// 编辑相关参数 开始 ///////////////////////////
    var maxClipDurationMs = 60000
        private set
    /**
     *  上次记录的有序列表路径，用于判断列表顺序是否发生变化
     */
    private val previousPaths = arrayListOf<String>()
    /****************** 编辑相关参数 结束 ****************************/

    //////////////////////// 状态相关参数 开始 ///////////////////////////////////
    var busy = false
    /**
     *  视频列表初始化是否完成，用来处理添加视频时判断数量是否超限的
     */
    var ready = false
    /**
     *  是否上报列表顺序变化
     */
    private var shouldReport = false
    /**
     * Disposed by cancelTranscode, which createSnapshotStream calls before starting a new
     * snapshot.
     */
    var transcodeDisposable: Disposable? = null
    var photoComposer: PhotoToVideoComposer? = null
    var editing = false
    /**
     * Index saved by updatePhotoCount and read once by takeSelectedPhoto, which then resets it to
     * 0.
     */
    var photoCount = 0
        private set
    //////////////////////// 状态相关参数 结束 ///////////////////////////////////

    /*************************************************************************************************
     * 列表相关方法: 包含了各种列表的增删查改方法
     */
    fun getLocalInfoAt(i: Int): LocalInfo? {
        // Returns null for an index outside 0 until the size instead of throwing, so callers can
        // probe past the end.
        return if (i in 0 until getTotalItemCount()) allItems.value!![i] else null
    }

    fun getTotalItemCount(): Int {
        return allItems.value!!.size
    }

    /**
     * Each change mutates the list in place and then assigns the same list back, because in-place
     * changes do not notify LiveData observers. setValue has to be called on the main thread.
     */
    fun addVideo(info: LocalInfo) {
        videoItems.value!!.add(info)
        videoItems.value = videoItems.value
        orderedItems.value!!.add(info)
        orderedItems.value = orderedItems.value
    }

    fun removeFromVideos(localInfo: LocalInfo) {
        videoItems.value!!.remove(localInfo)
        videoItems.value = videoItems.value
        orderedItems.value!!.remove(localInfo)
        orderedItems.value = orderedItems.value
    }

    fun addImage(localInfo: LocalInfo) {
        imageItems.value!!.add(localInfo)
        imageItems.value = imageItems.value
        orderedItems.value!!.add(localInfo)
        orderedItems.value = orderedItems.value
    }

    fun removeFromImages(localInfo: LocalInfo) {
        imageItems.value!!.remove(localInfo)
        imageItems.value = imageItems.value
        orderedItems.value!!.remove(localInfo)
        orderedItems.value = orderedItems.value
    }

    /**
     * Empties the image, video and ordered lists but leaves allItems and clipInfos unchanged.
     */
    fun clearAllLists() {
        imageItems.value!!.clear()
        imageItems.value = imageItems.value
        videoItems.value!!.clear()
        videoItems.value = videoItems.value
        orderedItems.value!!.clear()
        orderedItems.value = orderedItems.value
    }

    private fun registerSelectValue() {
        // A change to any of the three sources rebuilds the whole merged list, so mergedLiveData
        // observers get a fresh ArrayList each time.
        mergedItems.addSource(imageItems) { updateOrderedItems() }
        mergedItems.addSource(videoItems) { updateOrderedItems() }
        mergedItems.addSource(allItems) { updateOrderedItems() }
    }

    private fun updateOrderedItems() {
        val collections: ArrayList<LocalInfo> = ArrayList()
        collections.addAll(imageItems.value!!)
        collections.addAll(videoItems.value!!)
        collections.addAll(allItems.value!!)
        mergedItems.value = collections
    }

    /**
     *  记录当前已添加条目的数量
     */
    fun updatePhotoCount() {
        // Stores the current size of allItems, which is the index the next added item will take;
        // takeSelectedPhoto later reads that slot.
        photoCount = getTotalItemCount()
    }

    fun countPhotos(): Int {
        // Counts in allItems, not in the image or video lists, and gives 0 while the value is
        // null.
        return allItems.value?.count { it.type == 1 } ?: 0
    }

    fun countVideos(): Int {
        return allItems.value?.count { it.type == 2 } ?: 0
    }

    fun getTotalDuration(): Long {
        // Sum of the trimmed lengths (clipEnd - clipStart) in milliseconds over all clips.
        return clipInfos.value!!.sumOf { it.clipEnd - it.clipStart }
    }

    /**
     * 判断时长是否超长
     */
    fun exceedsDuration(@SuppressLint("SupportAnnotationUsage") limit: Int): Boolean {
        // Strict comparison: a total exactly equal to the limit does not count as exceeding it.
        return getTotalDuration() > limit
    }
    /*********************************************************************/


    /**************************************************************************
     * 编辑相关的方法: 包含时长设置和自动裁剪
     **************************************************************************/
    fun applyMaxClipDuration(@SuppressLint("SupportAnnotationUsage") maxClipDurationMs: Int) {
        // Resets every clip through applyClipSettings, so trim start, scroll offset and position
        // go back to their initial values under the new limit.
        this.maxClipDurationMs = maxClipDurationMs
        clipInfos.value!!.forEach {
            applyClipSettings(it)
        }
    }

    private fun applyClipSettings(item: MultiClipVideoInfo) {
        val info = item.clipVideoInfo
        // The visible window is the shorter of the video length and the limit. For example, a
        // 90000 ms video with a 60000 ms limit shows 60000 ms, and with 10 frames per screen
        // totalFrames = ceil(90000 / 60000 * 10) = 15.
        info.videoLength = item.videoLength.toInt()
        if (info.videoLength < maxClipDurationMs) {
            info.showDuration = info.videoLength
        } else {
            info.showDuration = maxClipDurationMs
        }
        info.totalFrames = Math.ceil(1.0 * info.videoLength / info.showDuration * info.framesPerScreen).toInt()
        info.clipStart = item.clipStart.toInt()
        info.clipDuration = info.showDuration
        info.rotate = item.rotate
        info.initialStart = info.clipStart
        info.scrollOffset = 0
        info.scrollPosition = 0
        info.maxDuration = maxClipDurationMs
    }

    fun autoClip() {
        // The copy holds the same clip objects, so the passes below change clipEnd on the live
        // entries of clipInfos. Only the list used for the loop is separate.
        val cloneList = arrayListOf<MultiClipVideoInfo>()
        cloneList.addAll(clipInfos.value!!)
        MLog.info(TAG, "autoClip size = ${clipInfos.value!!.size}")
        var clipResult = trimClipsToDuration(maxClipDurationMs, cloneList)
        // Each pass removes the clips shorter than the equal share and lowers the remaining
        // duration; the loop stops once a pass trims and returns an empty list.
        while (clipResult.list.size != 0) {
            clipResult = trimClipsToDuration(clipResult.duration, clipResult.list)
        }
    }

    /**
     * 该方法也是自动裁剪用的，裁剪规则是等分
     * @param duration 剩余需要分配的总时长
     * @param videos 参与等分的视频列表
     * @return 剩余时长以及仍需继续等分的视频列表
     */
    private fun trimClipsToDuration(duration: Int, videos: ArrayList<MultiClipVideoInfo>): Result {
        // Example with 60000 ms and clips of 10000, 40000 and 50000: the share is 20000, so the
        // 10000 clip is kept whole and 50000 ms remain for the other two. The next pass gives
        // 25000 each, finds no shorter clip and trims both to 25000.
        var totalTime = duration
        val needRemoveVideos = arrayListOf<MultiClipVideoInfo>()
        needRemoveVideos.addAll(videos)

        if (videos.size > 0) {
            // Integer division, so up to size - 1 milliseconds of the budget can go unused after
            // trimming.
            val average = totalTime / videos.size
            MLog.info(TAG, "clip duration $totalTime, size ${videos.size}, average $average")
            videos.forEach {
                MLog.info(TAG, "clip $it")
                val length = it.clipEnd - it.clipStart
                if (length < average) {
                    needRemoveVideos.remove(it)
                    totalTime -= length.toInt()
                }
            }

            // The duration is unchanged only if no clip was shorter than the share. In that case
            // every longer clip is cut to the share and the list is cleared to stop autoClip; a
            // clip exactly equal to the share is left as it is.
            if (totalTime == duration) {
                videos.forEach {
                    MLog.info(TAG, "clip $it")
                    val length = it.clipEnd - it.clipStart
                    if (length > average) {
                        it.clipEnd = it.clipStart + average
                    }
                }
                needRemoveVideos.clear()
            }

        }

        return Result(totalTime, needRemoveVideos)
    }

    /**
     * Returns 1 when there are only images, 2 when there are only videos, and 3 when there are
     * both or neither.
     */
    fun getSelectionState(): Int {
        val videoSize = videoItems.value!!.size
        val photoSize = imageItems.value!!.size
        return when {
            photoSize > 0 && videoSize == 0 -> 1
            photoSize == 0 && videoSize > 0 -> 2
            else -> 3
        }
    }

    fun removeClip(info: LocalInfo): LocalInfo? {
        val destination = allItems.value!!
        // The clip entry is removed only if the item was actually in allItems. postValue lets this
        // run off the main thread, and the argument is returned either way.
        if (destination.remove(info)) {
            clipInfos.value!!.remove(info.clipInfo)
            clipInfos.postValue(clipInfos.value)
        }
        return info
    }

    /**
     * 计算转码阶段的总进度（0~50）
     * @param i 裁剪列表中的索引
     * @param progress 当前条目的转码进度
     */
    private fun computeProgress(
        i: Int,
        progress: Float
    ): Int {
        // Transcoding fills the first half of the progress range. With 4 clips, index 2 at
        // progress 0.5 gives 50 / 4 * 2.5 = 31.
        return (50f / clipInfos.value!!.size * (progress + i)).toInt()
    }

    /**
     * 取出记录位置上的条目，并重置记录位置
     */
    fun takeSelectedPhoto(): LocalInfo? {
        // Reads the item at the index saved by updatePhotoCount, which is the first item added
        // after that call, or null if none was added.
        val photo = getLocalInfoAt(photoCount)
        photoCount = 0
        return photo
    }
    /******************************************************************************************************/


    /*************************************************************************************
     * 视频裁剪相关的方法: 包含视频转码、拼接合成、截帧，以及草稿的保存和封面设置
     **********************************************************************/
    fun prepareDraftForSave() {
        // Returns early with no draft changes when there are no clips. It must run before save,
        // because transcodeClip and the join read destPath and draft.src set here.
        val multiClipVideoInfos = clipInfos.value.takeIf { it?.size ?: 0 > 0 } ?: return
        val clipVideoName = VideoNameUtil.createVideoName()
        draftId = CameraModel.getInstance().getDraftId()
        draft = draftModel.getRecord(draftId)
        draft.mSaveVideoFileName = clipVideoName
        draft.mSaveVideoPath = draftModel.getDraftDir(draftId)
        draft.videoName = clipVideoName
        draft.videoType = 2
        draft.src = draftFilePath(clipVideoName)
        for (info in multiClipVideoInfos) {
            info.destPath = draftFilePath(info.id.toString())
            // With several clips every output is forced to 540x960 so the pieces share one frame
            // size for joining. With a single clip both are 0, and TranscodeVideoCall then sets no
            // output size.
            if (clipInfos.value!!.size > 1) {
                info.destWidth = 540
                info.destHeight = 960
            } else {
                info.destWidth = 0
                info.destHeight = 0
            }
        }
    }

    private fun draftFilePath(name: String): String {
        val root = draftModel.getDraftDir(draftId)
        // Builds <draft dir>/<name>.mp4. Clip outputs use the clip id as the name, so ids must be
        // unique within a draft.
        return "$root${File.separator}$name.mp4"
    }

    private fun save(emitter: ObservableEmitter<Int>) {
        val multiClipVideoInfos = clipInfos.value.takeIf { it?.size ?: 0 > 0 } ?: return
        // concatMap transcodes the clips one after another in list order, and each progress event
        // carries the clip object that produced it.
        val subscribe = Observable.fromIterable(multiClipVideoInfos)
            .concatMap { transcodeClip(it) }
            .subscribe(
                {
                    // indexOf finds the clip's position in the list, which gives its slot in the 0
                    // to 50 range.
                    emitter.onNext(computeProgress(clipInfos.value!!.indexOf(it), it.clipProgress))
                },
                {
                    MLog.error(TAG, "save error", it)
                    emitter.onError(it)
                },
                {
                    // Joins the transcoded files in clipInfos order into draft.src. The join
                    // progress is mapped onto 50 to 100, so 0.4 becomes 70.
                    val paths = getClipPaths().takeIf { it?.size ?: 0 > 0 } ?: return@subscribe
                    val clipPaths = arrayListOf<String>()
                    clipPaths.addAll(paths)
                    concatVideos(
                        clipPaths,
                        draft.src
                    )
                        .subscribe(
                            {
                                emitter.onNext((50 * it).toInt() + 50)
                            },
                            {
                                emitter.onError(it)
                            },
                            {
                                if (!File(draft.src).exists()) return@subscribe
                                // The joined file's duration feeds both the snapshot count,
                                // truncated to Int, and the stored capture duration, multiplied by
                                // 1000.
                                val mediaInfo = Axis.getService(ICameraCore::class.java)?.getYCloudMediaInfo(draft.src)
                                if (mediaInfo != null) {
                                    snapshotVideo(
                                        draft.src,
                                        VideoInfo.getRecordSnapshotDir(),
                                        mediaInfo.width,
                                        mediaInfo.height,
                                        clampClipDuration(mediaInfo.duration.toInt())
                                    ).subscribe({
                                        // The draft record is saved only after the frames are
                                        // written, so ensureCoverPath can pick a cover from them.
                                        setCaptureDuration((mediaInfo.duration * 1000).toLong())
                                        emitter.onComplete()
                                    }, {
                                        emitter.onError(it)
                                    }).also { subscription.add(it) }
                                } else {
                                    emitter.onError(Throwable("getYCloudMediaInfo is null"))
                                }
                            }
                        )
                }
            )
        // 本次的disposable用于dispose的时候用
        subscription.add(subscribe)
    }

    fun save2(): Observable<Int> {
        // Paths are assigned when save2 is called, but Observable.create runs save only on
        // subscription, and each new subscription starts the whole pipeline again.
        prepareDraftForSave()
        return Observable.create {
            save(it)
        }
    }

    fun transcodeClip(info: MultiClipVideoInfo): Observable<MultiClipVideoInfo> {
        ensureParentDirectory(info.destPath)
        // A missing source file produces an empty stream, so concatMap moves on to the next clip
        // with no progress or error for this one.
        return if (FileUtil.isFileExist(info.srcPath)) {
            ObservableAdapter.adapt(TranscodeVideoCall(info))
        } else {
            Observable.empty()
        }
    }

    @Suppress("SameParameterValue")
    fun concatVideos(list: ArrayList<String>, destPath: String): Observable<Float> {
        // The concatenator reports through ConcatListener, which turns its result code into
        // completion or error on this emitter.
        return Observable.create {
            val outputParam = VideoConcatenator(
                BasicConfig.getInstance().appContext,
                list,
                destPath
            )
            outputParam.setListener(ConcatListener(destPath, it))
            outputParam.concat()
            MLog.info(TAG, "start concatVideo $destPath")
        }
    }

    private fun ensureParentDirectory(destPath: String) {
        // Creates any missing parent directories; the result of mkdirs is not checked.
        File(destPath).parentFile?.mkdirs()
    }

    private fun getClipPaths(): List<String>? {
        val value = clipInfos.value
        if (value != null) {
            if (value.size > 0) {
                // The paths are the transcode targets, in the same order as clipInfos.
                return value.map { it.destPath }
            }
        }
        return null
    }

    fun snapshotVideo(srcPath: String, coverPath: String, width: Int, height: Int, count: Int): Observable<Int> {
        return ObservableAdapter.adapt(SnapshotVideoCall(srcPath, coverPath, width, height, count))
    }

    /**
     * 根据时长计算截帧数量，并限制在上下限之间
     */
    fun clampClipDuration(duration: Int): Int {
        // The frame count is duration times SNAPSHOT_COUNT_PER_SECOND, raised to at least
        // MIN_SNAPSHOT_COUNT and then capped at MAX_SNAPSHOT_COUNT.
        return Math.min(
            Math.max(VideoRecordConstants.MIN_SNAPSHOT_COUNT, duration * VideoRecordConstants.SNAPSHOT_COUNT_PER_SECOND),
            VideoRecordConstants.MAX_SNAPSHOT_COUNT
        )
    }

    fun getSnapshot(
        clipVideoInfo: ClipVideoInfo,
        path: String,
        outputPath: String,
        startTime: Int,
        duration: Int,
        count: Int
    ): Observable<SnapshotProgress> {
        // Uses the snapshot size from VideoRecordConstants. The clipVideoInfo argument is not
        // passed on to the snapshot call.
        return createSnapshotStream(
            clipVideoInfo, path, outputPath, startTime, duration, count,
            VideoRecordConstants.snapshotWidth(), VideoRecordConstants.snapshotHeight()
        )
    }

    fun createSnapshotStream(
        clipVideoInfo: ClipVideoInfo,
        path: String,
        outputPath: String,
        startTime: Int,
        duration: Int,
        count: Int,
        width: Int,
        height: Int
    ): Observable<SnapshotProgress> {
        // Cancels any pending transcode and wipes the output directory before the new frames are
        // written, so it holds only this run's images.
        cancelTranscode()
        FileUtil.deleteDir(outputPath)
        return ObservableAdapter.adapt(
            GetSnapshotCall(path, outputPath, startTime, duration, count, width, height)
        )
    }

    fun setCaptureDuration(@Suppress("SameParameterValue") duration: Long) {
        draft.mCaptureDuration = duration
        ensureCoverPath()
        // The record is saved after the cover path is filled in, and the draft state is then set
        // to 3.
        draftModel.saveRecord(draftId, draft)
        draftModel.updateDraftState(draftId, 3)
    }

    private fun ensureCoverPath() {
        // Keeps an existing cover. Otherwise it takes the first .jpg from the snapshot directory
        // listing, whose order File.list does not define.
        if (FP.empty(draft.mCoverPath)) {
            val path = draftModel.getSnapshotDir(draftId)
            if (FP.empty(path)) return
            val list = File(path).list { _, fileName -> fileName.endsWith(".jpg") } ?: return
            if (FP.empty(list)) return
            draft.mCoverPath = path + File.separator + list[0]
        }
    }

    /**
     * Writes count JPEG frames of size width by height from the startTime/duration range of path
     * into outputPath, and reports how many frames are done.
     */
    class GetSnapshotCall(
        val path: String,
        private val outputPath: String,
        val startTime: Int,
        val duration: Int,
        private val count: Int,
        private val width: Int,
        private val height: Int
    ) : ObservableCall<SnapshotProgress> {
        private var composer: FrameSnapshotter? = null
        private var callback: ObservableCall.Observer2<SnapshotProgress>? = null

        /**
         * Set by cancel; once it is set, onEnd and onError no longer call the observer but still
         * release the snapshotter.
         */
        @Volatile
        var isCancelled = false
            private set

        override fun execute(callback: ObservableCall.Observer2<SnapshotProgress>?) {
            this.callback = callback
            MLog.info(
                TAG,
                "getSnapshot path = %s, outputPath = %s, startTime = %s, duration = %s, count = %s width = %s, height =%s",
                path,
                outputPath,
                startTime,
                duration,
                count,
                width,
                height
            )
            val beginTime = System.currentTimeMillis()
            val opt = FrameSnapshotter()
            opt.setPaths(path, outputPath)
            // The startTime prefix keeps frames from different ranges apart in the file names.
            opt.setFileNamePrefix("${startTime}_")
            opt.setFrameCount(count)
            opt.setFrameSize(width, height)
            opt.setJpegQuality(70)
            opt.setMediaListener(object : MediaListener {
                override fun onProgress(progress: Float) {
                    MLog.debug(TAG, "getSnapshot progress = $progress")
                    // Only partial progress is forwarded here. For example, with count 20 and
                    // progress 0.45 it reports 9 frames, and the final count/count event comes
                    // from onEnd.
                    if (progress < 1.0) {
                        this@GetSnapshotCall.callback?.onNext(
                            SnapshotProgress(count, (progress * count).toInt(), outputPath)
                        )
                    }
                }

                override fun onEnd() {
                    val list = File(outputPath).listFiles { _, fileName -> fileName.endsWith(".jpg") }
                    MLog.info(
                        TAG,
                        "getSnapshot onEnd() cost time=%s, outputPath = %s size = %s",
                        System.currentTimeMillis() - beginTime,
                        outputPath,
                        list?.size ?: 0
                    )
                    if (!isCancelled) {
                        this@GetSnapshotCall.callback?.onNext(SnapshotProgress(count, count, outputPath))
                        this@GetSnapshotCall.callback?.onComplete()
                    }
                    composer?.release()
                }

                override fun onError(errorType: Int, error: String) {
                    MLog.error(TAG, "getSnapshot onError $error")
                    if (!isCancelled) {
                        this@GetSnapshotCall.callback?.onError(RuntimeException("getSnapshot error"))
                    }
                    composer?.release()
                }

                override fun onExtraInfo(type: Int, errMsg: String) {}
            })
            opt.snapshotRange(startTime, duration)
            // The field is set only after snapshotRange has started, so cancel or release before
            // that point has nothing to act on.
            composer = opt
        }

        override fun cancel() {
            isCancelled = true
            composer?.cancel()
            composer?.release()
        }
    }

    /**
     * Wraps one snapshot run over the whole joined video for save, and reports 1 on success.
     */
    class SnapshotVideoCall(
        val srcPath: String,
        private val coverPath: String,
        val width: Int,
        val height: Int,
        val count: Int
    ) : Call2<Int> {
        private var composer: FrameSnapshotter? = null
        private var callback: Call2.Callback<Int>? = null

        override fun execute(callback: Call2.Callback<Int>?) {
            this.callback = callback
            val snapshot = FrameSnapshotter()
            composer = snapshot
            // Clears the output directory first, so ensureCoverPath later finds only frames from
            // this run. This call has no cancel flag, so its callbacks still fire after cancel.
            FileUtil.deleteDir(coverPath)
            snapshot.setPaths(srcPath, coverPath)
            snapshot.setFileNamePrefix("1_")
            snapshot.setFrameCount(count)
            snapshot.setFrameSize(width, height)
            snapshot.setJpegQuality(70)
            snapshot.setMediaListener(object : MediaListener {
                override fun onProgress(progress: Float) {
                    MLog.debug(TAG, "progress snapshotVideo = $progress")
                }

                override fun onEnd() {
                    MLog.info(TAG, "end snapshotVideo coverPath $coverPath")
                    this@SnapshotVideoCall.callback?.onSuccess(1)
                    composer?.release()
                }

                override fun onError(errorType: Int, error: String) {
                    MLog.error(TAG, "error snapshotVideo = errorType = $errorType, error = $error")
                    this@SnapshotVideoCall.callback?.onFailure(RuntimeException(error))
                    composer?.release()
                }

                override fun onExtraInfo(type: Int, errMsg: String) {}
            })
            // Starts taking frames from time 0.0 of the source.
            snapshot.snapshotFrom(0.0)
        }

        override fun cancel() {
            composer?.cancel()
            composer?.release()
        }
    }

    /**
     * Transcodes one clip to its destPath, applying rotation, trim range and optional output size.
     * Progress is written into the clip object, and that same object is emitted.
     */
    class TranscodeVideoCall(private val clipInfo: MultiClipVideoInfo) : ObservableCall<MultiClipVideoInfo> {
        private var composer: VideoTranscoder? = null
        private var callback: ObservableCall.Observer2<MultiClipVideoInfo>? = null

        @Volatile
        var isCancelled = false
            private set

        override fun execute(callback: ObservableCall.Observer2<MultiClipVideoInfo>) {
            this.callback = callback
            val composer = VideoTranscoder(RuntimeContext.getApplicationContext())
            composer.setPaths(clipInfo.srcPath, clipInfo.destPath)
            composer.setMetadataName(VersionUtil.getLocalName(BasicConfig.getInstance().appContext))

            composer.setRotation(clipInfo.rotate)
            // A range is set when the trim starts after 0 or ends after its start. Milliseconds
            // become seconds, so a clipStart of 2500 and clipEnd of 7500 become start 2.5 and
            // duration 5.0.
            if (clipInfo.clipStart != (0L) || clipInfo.clipEnd > clipInfo.clipStart) {
                val startTimeSecond: Float = clipInfo.clipStart / 1000f
                val durationSecond = (clipInfo.clipEnd - clipInfo.clipStart) / 1000f
                composer.setClipRange(startTimeSecond, durationSecond)
            }
            // An output size is applied only when at least one dimension is non-zero, and
            // prepareDraftForSave sets both to 0 for a single clip.
            if (clipInfo.destWidth != 0 || clipInfo.destHeight != 0) {
                composer.setOutputSize(clipInfo.destWidth, clipInfo.destHeight)
            }
            composer.setMediaListener(object : MediaListener {
                override fun onProgress(progress: Float) {
                    MLog.info(
                        TAG,
                        "progress ${clipInfo.srcPath}, progress = $progress"
                    )
                    // Emitting the same mutated object lets save read clipProgress and find the
                    // clip's index in clipInfos.
                    clipInfo.clipProgress = progress
                    this@TranscodeVideoCall.callback?.onNext(clipInfo)
                }

                override fun onEnd() {
                    MLog.info(TAG, "end $clipInfo, onEnd")
                    // The clip is marked done even when the call was cancelled; only the observer
                    // callbacks are skipped.
                    clipInfo.clipProgress = 1.0f
                    clipInfo.clipSuccess = true
                    if (!isCancelled) {
                        this@TranscodeVideoCall.callback?.onNext(clipInfo)
                        this@TranscodeVideoCall.callback?.onComplete()
                    }
                    this@TranscodeVideoCall.composer?.release()
                }

                override fun onError(errorType: Int, error: String) {
                    MLog.error(
                        TAG,
                        "error $clipInfo, errorType=$errorType, error = $error"
                    )
                    if (!isCancelled) {
                        this@TranscodeVideoCall.callback?.onError(RuntimeException(error))
                    }
                    this@TranscodeVideoCall.composer?.release()
                }

                override fun onExtraInfo(type: Int, errMsg: String) {}
            })
            composer.transcode()
            MLog.info(TAG, "start transcodeVideo $clipInfo")
            // The field is assigned after transcode() is called, and the listener and cancel
            // release through this field.
            this.composer = composer
        }

        override fun cancel() {
            isCancelled = true
            composer?.cancel()
            composer?.release()
        }
    }

    fun cancelTranscode() {
        // Only disposes the stored disposable; the save pipeline's subscriptions are held
        // separately in subscription.
        transcodeDisposable?.dispose()
    }

    fun reportPhotoOrderChange() {
        // While reporting is off, this only records the current order as the baseline.
        if (!shouldReport) {
            previousPaths.clear()
            orderedItems.value?.forEach {
                if (it.path != null) {
                    previousPaths.add(it.path!!)
                }
            }
            return
        }

        var changed = false
        // The order counts as changed if the sizes differ or any path differs at the same index;
        // otherwise it is unchanged.
        if (previousPaths.size != orderedItems.value?.size ?: 0) {
            changed = true
        } else {
            orderedItems.value?.forEachIndexed { index, bean ->
                if (!bean.path.equals(previousPaths[index])) {
                    changed = true
                }
            }
        }
        // Reports the event with key2 set to "1" for a changed order or "0" for the same order,
        // then takes a new baseline from the current list.
        val hashMap: HashMap<String, String> = hashMapOf("key1" to "2", "key2" to if (changed) "1" else "0")
        StatisticsManager.getInstance().onEvent("14109", "0005", hashMap)

        previousPaths.clear() // 对之前的一些数据进行清理
        orderedItems.value?.forEach {
            val element = it.path
            if (element != null) {
                previousPaths.add(element)
            }
        }
    }

    /**
     * Collects the subscriptions made by save so that onCleared can dispose them.
     */
    private val subscription = CompositeDisposable()
    fun canAddMore(): Boolean {
        val bean = MultiClipChooseConfig.getChooseBean()
        // Each count may equal its configured limit; adding is also refused while busy is set or
        // before ready is set.
        return imageItems.value?.size ?: 0 <= bean.image &&
                videoItems.value?.size ?: 0 <= bean.video &&
                !busy && ready
    }

    fun photoToVideo(): Observable<Int> {
        val items = orderedItems.value!!
        val size = items.size
        // An empty ordered list completes at once without touching allItems.
        return if (size > 0) {
            Observable.fromIterable(items)
                .concatMap {
                    if (it.type == 1) {
                        convertPhotoToVideo(it)
                    } else {
                        Observable.just(it)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    MLog.debug(TAG, "thread ${Thread.currentThread()}")
                    // addItem runs on the main thread in list order. The emitted value is the
                    // share done, so the third of 4 items gives (2 + 1) * 100 / 4 = 75.
                    addItem(it)
                    (orderedItems.value!!.indexOf(it) + 1) * 100 / size
                }
        } else {
            Observable.empty()
        }
    }

    private var lastPhotoId = 0
    fun convertPhotoToVideo(photo: LocalInfo): Observable<LocalInfo> {
        MLog.info(TAG, "photoToVideo $photo")
        // This id only names the output file; addItem later gives the same item a new id from the
        // same counter.
        photo.id = ++lastPhotoId
        photo.videoPath = draftFilePath("photo_to_video_${photo.id}")
        // Each picture becomes a 3000 ms video, passed to PictureClip as 3.0 seconds.
        photo.durationMs = 3000L
        if (!File(photo.videoPath).parentFile.exists()) {
            File(photo.videoPath).parentFile.mkdirs()
        }

        // On Android 10 the picture is first copied from its content uri into a temp file, and
        // that file's path is what the composer reads.
        if (MediaStoreUtil.isAndroid10()) {
            val destPath = MediaStoreUtil.importToTempFile(
                photo.localMediaInfo.uri, BasicConfig.getVideoCoverFilenName()
            )
            MLog.info(TAG, "photo.localMediaInfo.uri:" + photo.localMediaInfo.uri + " destPath:" + destPath)
            photo.path = destPath
            photo.localMediaInfo.path = destPath
        }
        return Observable.create { emitter ->
            if (photoComposer == null) {
                photoComposer = PhotoToVideoComposer(BasicConfig.getInstance().appContext)
            }
            photoComposer!!.run {
                setClips(mutableListOf(PictureClip(photo.path, photo.durationMs / 1000f)))
                setVideoSize(544, 960)
                setOutputPath(photo.videoPath)
                setComposeListener(
                    PhotoComposeListener(
                        emitter,
                        photo
                    )
                )
                compose()
            }
        }
    }

    fun releaseComposer() {
        photoComposer?.let {
            // Release runs on a background task, and the field is cleared inside that task, not at
            // once.
            YYTaskExecutor.execute {
                it.release()
                photoComposer = null
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes all subscriptions made by save. transcodeDisposable and photoComposer are not
        // touched here.
        subscription.dispose()
    }

    fun addItem(info: LocalInfo) {
        // Every added item gets the next id, which becomes the clip id and therefore the name of
        // its transcode output.
        info.id = ++lastPhotoId
        val tempList = allItems
        // SAF方式，需要转存到自己的应用目录
        if (MediaStoreUtil.isAndroid10()) {
            val currentPath = info.path
            // On Android 10, items whose path is not already under the app's external cache are
            // copied there, and all three path fields are redirected to the copy.
            val needImport = currentPath != null && !currentPath.startsWith(
                BasicConfig.getInstance().appContext.externalCacheDir!!.absolutePath
            )

            if (needImport) {
                val destPath = MediaStoreUtil.importToTempFile(
                    info.localMediaInfo.uri, BasicConfig.getVideoFilenName()
                )
                info.path = destPath
                info.videoPath = destPath
                info.localMediaInfo.path = destPath
            }
        }
        // ArrayList.add always returns true, so every call creates a clip. The lists are changed
        // in place with no reassignment, so observers are not notified here.
        if (tempList.value!!.add(info)) {
            val clipInfo = MultiClipVideoInfo(info.videoPath, info.durationMs)
            applyClipSettings(clipInfo)
            // Type-1 items start trimmed to 0..1500 ms with a 600 ms minimum. Other items keep
            // their full length with a 1000 ms minimum.
            if (info.type == 1) {
                clipInfo.clipVideoInfo.minClipDuration = 600
                clipInfo.clipEnd = 1500L
            } else {
                clipInfo.clipVideoInfo.minClipDuration = 1000
                clipInfo.clipEnd = clipInfo.videoLength
            }
            clipInfo.id = info.id
            clipInfos.value!!.add(clipInfo)
            info.clipInfo = clipInfo
        }
    }

    class ConcatListener(
        private val destPath: String,
        private val callback: ObservableEmitter<Float>
    ) : VideoConcatenator.Listener {
        override fun onResult(errorCode: Int) {
            // A result code of zero or above completes the stream, and a negative code fails it.
            if (errorCode >= 0) {
                MLog.info(TAG, "end concatVideo $destPath")
                callback.onComplete()
            } else {
                MLog.error(TAG, "error concatVideo $destPath, there may some problem.")
                callback.onError(RuntimeException("concatVideo"))
            }
        }

        override fun onProgress(progress: Float) {
            MLog.info(TAG, "progress concatVideo $destPath, progress $progress")
            // The raw progress value is forwarded; save maps it to 50 + 50 * progress.
            callback.onNext(progress)
        }

    }

    class PhotoComposeListener(
        val emitter: ObservableEmitter<LocalInfo>,
        val photo: LocalInfo
    ) : com.ycloud.api.config.ComposeListener {
        override fun onSuccess(code: Int, info: String?, flag: Boolean, extra: String?) {
            MLog.info(TAG, "onSuccess photo $photo: $code, $info, $flag, $extra")
            // After composing, the item points at the generated video and is marked type 2 with an
            // mp4 mime type, so later steps handle it as a video.
            photo.path = photo.videoPath
            photo.localMediaInfo.type = 2
            photo.localMediaInfo.mimeType = "video/mp4"
            emitter.onNext(photo)
            emitter.onComplete()
        }

        override fun onError(errorType: Int, error: String?) {
            MLog.error(TAG, "onError photo $photo: $errorType, $error: ")
            emitter.onError(RuntimeException("photoToVideo $errorType $error"))
        }
    }

    companion object {
        const val TAG = "MultiClipViewModel"
    }
}
