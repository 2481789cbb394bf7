/*
 * Keeps the state of a recording session made of several segments, as parallel LiveData lists of
 * segment video paths, recorded durations, first-frame images and shadow images, plus a
 * RecordState and the selected segment index. Recording code opens a segment through
 * createVideoPath and createFirstFramePath, then feeds setProgress, which fills that segment's
 * duration slot and sets FINISH once a limit is reached. undoLast and reset drop the newest
 * entries again. exportGif converts the selected segment's video with FFmpegHelper and puts the
 * GIF path into the list. Lists are changed in place and then assigned back to their LiveData so
 * that observers are notified.
 */
package com.yy.bi.videoeditor.record

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dralavo.commonutil.thread.ThreadUtils
import com.dralavo.commonutil.util.FileUtils
import com.ycloud.api.process.MediaListener
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.util.FFmpegHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.File
import app.log2.LogFacade
import tv.athena.util.RuntimeInfo
import tv.athena.util.common.FileUtils as FileHelper

/**
 * 录像数据信息
 */
class EffectRecordModel : ViewModel() {

    /**
     * Base folder for every temp file path built here; it is read once, when the model is
     * constructed.
     */
    var tempDir: String = ServiceLocator.getInstance().pathProvider.getCacheDir().absolutePath
    var inputResourcePath: String? = null

    val cameraInfoLiveData= MutableLiveData<InputBean.CameraInfo>()

    /**
     * 获取当前视频的索引
     */
    var index: Int = 0
        set(value) {
            //根据Index取到当前Video的General Info
            field = value
            // An index that has no CameraInfo only updates the field and keeps the earlier camera
            // info. Because this uses setValue, the setter has to run on the main thread.
            inputBean?.multiCameraInfo?.getOrNull(value)?.let {
                cameraInfoLiveData.value = it
            }
        }

    val videoList: MutableLiveData<ArrayList<String>> = MutableLiveData()
    val durationList: MutableLiveData<ArrayList<Float>> = MutableLiveData()
    var firstFrameList: MutableLiveData<ArrayList<String>> = MutableLiveData()

    var isFinished = false

    /**
     * 阴影列表
     */
    val shadowList: MutableLiveData<ArrayList<String>> = MutableLiveData()
    var state: MutableLiveData<RecordState> = MutableLiveData()
    var inputBean: InputBean? = null
    var replaceIndex: Int = -1

    companion object {
        private const val TAG = "EffectRecordModel"
    }

    /**
     * Lazy, so a change to tempDir made after first access does not move this path.
     */
    val soundPath: String by lazy {
        "$tempDir${File.separator}screenshot.mp3"
    }

    init {

        if (videoList.value == null) {
            videoList.value = arrayListOf()
        }

        if (durationList.value == null) {
            durationList.value = arrayListOf()
        }

        if (firstFrameList.value == null) {
            firstFrameList.value = arrayListOf()
        }
        state.value = RecordState.NONE

        // 若截图音效文件不存在，则从资源中拷贝到缓存目录
        Observable.just(soundPath)
            .filter {
                !File(it).exists()
            }
            .map {
                File(it).parent
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                FileUtils.copyAsset(
                    RuntimeInfo.appContext,
                    "screenshot.mp3",
                    it
                )
            }

    }

    /**
     * 当前是否使用了Gif图片作为结果
     */
    fun isCurrentGif(): Boolean {
        // Compares case-insensitively, so an outputPath ending in "clip.GIF" counts; a missing
        // inputBean, camera list or entry gives false.
        return inputBean?.multiCameraInfo?.getOrNull(index)?.outputPath?.let {
            it.lowercase().endsWith(".gif")
        } ?: false
    }

    fun isCurrentVideo(): Boolean {
        return inputBean?.multiCameraInfo?.getOrNull(index)?.outputPath?.let {
            it.lowercase().run {
                // GIF outputs count as video too, so whenever isCurrentGif is true this is also
                // true.
                this.endsWith(".mp4") || this.endsWith(".gif")
            }
        } ?: false
    }

    /**
     * 获取当前选中的相机信息
     */
    val currentCameraInfo: InputBean.CameraInfo?
        get() = cameraInfoLiveData.value

    /**
     * 构建录制数据实体
     */
    fun buildEffectRecordData(): EffectRecordData {
        val data = EffectRecordData()
        data.index = index
        data.videoList = videoList.value
        // Copied into a primitive array; stays null if the list was never set.
        data.durationList = durationList.value?.toFloatArray()
        data.shadowList = shadowList.value
        // Stored as the enum ordinal, with 0 when no state has been set.
        data.state = state.value?.ordinal ?: 0
        data.replaceIndex = replaceIndex
        data.firstFrameList = firstFrameList.value
        return data
    }

    fun setProgress(progress: Float) {
        // Needs a duration slot at index, which createFirstFramePath adds; if the slot is missing
        // the call does nothing.
        if (!durationList.value.isNullOrEmpty() && index < (durationList.value?.size ?: 0)) {
            // Stored value is progress times 1000, so a progress of 2.5 becomes 2500.
            durationList.value!!.set(index, progress * 1000)
            durationList.value = durationList.value
            LogFacade.info(TAG, "video index = $index, progress = $progress")
            val last = 0 + (durationList.value?.getOrNull(index) ?: return)
            // The limit is the camera's recordDuration for mp4 or gif outputs and 1000 otherwise;
            // for example, 2500 against a recordDuration of 2000 sets FINISH.
            if (last >= (if (isCurrentVideo()) currentCameraInfo?.recordDuration ?: 0f else 1000f)) {
                state.value.let {
                    if (it != RecordState.FINISH) {
                        state.value = RecordState.FINISH
                    }
                }
            }
        }
    }

    /**
     * Joins the resource path and backgroundMusic with no separator, so "/res/" and "bgm.mp3" give
     * "/res/bgm.mp3"; null when either is missing or the music name is empty.
     */
    fun getBackgroundMusicPath(): String? {
        return inputResourcePath?.let {
            currentCameraInfo?.backgroundMusic?.let { bgm ->
                if (bgm.isNotEmpty()) {
                    return "$it${currentCameraInfo?.backgroundMusic}"
                }
            }
            null
        }
    }

    /**
     * 将当前视频转换为 Gif，成功后替换视频列表中的当前项
     */
    fun exportGif(listener: ExportCallback?) {
        val gifPath = createGifPath()
        val ffMpegHelper = FFmpegHelper()
        ffMpegHelper.setMediaListener(
            GifConvertListener(
                ffMpegHelper,
                listener,
                this,
                gifPath
            )
        )
        // Removes any file already at the new path before FFmpeg writes to it.
        FileHelper.delete(gifPath)
        ffMpegHelper.videoToGif(videoList.value?.getOrNull(index), gifPath)
    }

    /**
     * Sends both the end and the error result to the UI thread, where the helper is released
     * before the caller's callback runs; progress and extra info are ignored.
     */
    class GifConvertListener internal constructor(
        private val ffMpegHelper: FFmpegHelper,
        private val callback: ExportCallback?,
        private val model: EffectRecordModel,
        private val gifPath: String
    ) : MediaListener {
        override fun onProgress(progress: Float) {}
        override fun onEnd() {
            ThreadUtils.runOnUiThread {
                handleEnd(
                    ffMpegHelper,
                    model,
                    callback,
                    gifPath
                )
            }
        }

        override fun onError(errCode: Int, errMsg: String) {
            ThreadUtils.runOnUiThread {
                handleError(
                    ffMpegHelper,
                    callback,
                    errCode,
                    errMsg
                )
            }
        }

        override fun onExtraInfo(errCode: Int, errMsg: String) {
        }

        companion object {
            fun handleEnd(
                ffMpegHelper: FFmpegHelper,
                model: EffectRecordModel,
                callback: ExportCallback?,
                gifPath: String
            ) {
                ffMpegHelper.release()
                // The replaced slot is chosen by model.index as it stands when the conversion
                // ends, not when it started.
                val videoList = model.videoList
                if (!videoList.value.isNullOrEmpty()) {
                    videoList.value?.set(
                        model.index,
                        gifPath
                    )
                    // Assigning the same list back notifies videoList observers of the in-place
                    // change.
                    model.videoList.value = videoList.value
                }
                callback?.onSuccess()
            }

            fun handleError(
                ffMpegHelper: FFmpegHelper,
                callback: ExportCallback?,
                errCode: Int,
                errMsg: String
            ) {
                ffMpegHelper.release()
                callback?.onError(errCode, errMsg)
            }
        }
    }

    /**
     * Null paths are ignored; the list is changed in place and then reassigned so observers fire.
     */
    fun addFirstFrame(path: String?) {
        if (path == null) return
        firstFrameList.value?.add(path)
        firstFrameList.value = firstFrameList.value
    }

    fun addShadow(path: String?) {
        if (path == null) return
        shadowList.value?.add(path)
        shadowList.value = shadowList.value
    }

    fun addVideo(path: String?) {
        if (path == null) return
        videoList.value?.add(path)
        videoList.value = videoList.value
    }

    /**
     * Sets FINISH no matter what durations were recorded.
     */
    fun finish() {
        isFinished = true
        state.value = RecordState.FINISH
    }

    /**
     * Pops the newest video, duration and first frame, but only re-notifies the shadow list
     * without trimming it. index is left unchanged.
     */
    fun reset() {
        videoList.value?.let {
            if (it.isNotEmpty()) {
                it.lastOrNull()?.let { last -> it.remove(last) }
                videoList.value = videoList.value
            }
        }

        durationList.value?.let {
            if (it.isNotEmpty()) {
                it.lastOrNull()?.let { last -> it.remove(last) }
                durationList.value = durationList.value
            }
        }
        firstFrameList.value?.let {
            if (it.isNotEmpty()) {
                it.lastOrNull()?.let { last -> it.remove(last) }
                firstFrameList.value = firstFrameList.value
            }
        }

        shadowList.value = shadowList.value
        isFinished = false
        state.value = RecordState.NONE
    }

    /**
     * Also starts a new segment: it posts RECORDING and adds a 0 duration slot for setProgress to
     * fill. The slot is added at once, while observers hear of it later through postValue.
     */
    fun createFirstFramePath(): String {
        val path =
            "$tempDir${File.separator}first_frame_${inputBean?.id}${System.currentTimeMillis()}.jpg"
        if (File(path).exists()) {
            FileHelper.delete(path)
        }
        state.postValue(RecordState.RECORDING)
        durationList.value?.add(0.0f)
        durationList.postValue(durationList.value)
        return path
    }

    fun createGifPath(): String {
        // The millisecond timestamp keeps each export at its own file.
        return "$tempDir${File.separator}gif_${inputBean?.id}${System.currentTimeMillis()}.gif"
    }

    fun createShadowPath(): String {
        return "$tempDir${File.separator}shadow_${inputBean?.id}${System.currentTimeMillis()}.jpg"
    }

    fun createVideoPath(): String {
        val file = File(tempDir)
        // Makes the temp folder on demand, since the recorder writes to the returned path.
        if (!file.exists()) file.mkdirs()
        val path =
            "$tempDir${File.separator}record_video_${inputBean?.id}${System.currentTimeMillis()}.mp4"

        // The path is added before anything is recorded, so the video list grows as soon as a
        // segment starts.
        videoList.value?.add(path)
        videoList.postValue(videoList.value)
        LogFacade.info(TAG, "tempPath = $path")
        return path

    }

    fun undoLast() {
        // A no-op at index 0, so the first segment cannot be undone this way.
        if (index <= 0) {
            return
        }
        videoList.value?.let {
            if (it.isNotEmpty()) {
                it.lastOrNull()?.let { last -> it.remove(last) }
                videoList.value = videoList.value
            }
        }

        durationList.value?.let {
            if (it.isNotEmpty()) {
                it.lastOrNull()?.let { last -> it.remove(last) }
                durationList.value = durationList.value
            }
        }
        firstFrameList.value?.let {
            if (it.isNotEmpty()) {
                it.lastOrNull()?.let { last -> it.remove(last) }
                firstFrameList.value = firstFrameList.value
            }
        }
        // Unlike reset, this also pops the newest shadow image.
        shadowList.value?.let {
            if (it.isNotEmpty()) {
                it.lastOrNull()?.let { last -> it.remove(last) }
                shadowList.value = shadowList.value
            }
        }
        state.value = RecordState.NONE
        // Goes through the index setter, so cameraInfoLiveData moves to the previous segment's
        // camera info.
        index = index - 1
    }

    var totalCount: Int = 0
}
