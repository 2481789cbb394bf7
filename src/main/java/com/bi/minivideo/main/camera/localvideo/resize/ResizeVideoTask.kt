/*
 * Resizes local videos for a draft, one at a time, into files under the draft folder. For each
 * video, transcodeVideo reads its size and rotation and picks an output size from resizeQuality.
 * It then either copies the file or runs VideoTranscoder, whose callbacks end that video's
 * Observable. startResizeWithClip chains these per-video Observables with concatMap and reports
 * progress, errors and a final shortfall to a ResizeVideoListener. draft and lastUpdateTime must
 * be set before a run, since output paths come from them.
 */
package com.bi.minivideo.main.camera.localvideo.resize

import android.media.MediaMetadataRetriever
import com.bi.basesdk.util.FileUtils
import com.bi.minivideo.draft.DraftModel
import com.bi.minivideo.main.camera.localvideo.multiclip.MultiClipVideoInfo
import com.ycloud.api.process.MediaProbe
import com.ycloud.api.process.VideoTranscoder
import com.yy.mobile.util.VersionUtil
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import java.io.File
import app.log2.LogFacade
import tv.athena.util.RuntimeInfo

class ResizeVideoTask {

    interface ResizeVideoListener {
        fun onProgress(current: Int, total: Int)
        fun onError(error: String?)
    }

    private var startTime = 0L
    var lastUpdateTime = 0L
    /**
     * Created by startResizeWithClip; calling dispose() before any run throws, as the property is
     * still uninitialized.
     */
    private lateinit var disposable: CompositeDisposable
    lateinit var draft : DraftModel

    /** 1, 2 or 3: the short side of the outputs is 540, 720 or 1080. */
    var resizeQuality = 1L

    fun getStartTime() = startTime

    /**
     * For index 2 this gives <draft dir>/scale_video_2.mp4; the folder depends on both draft and
     * lastUpdateTime.
     */
    fun buildOutputPath(index: Int): String {
        return draft.getDraftDir(lastUpdateTime) + File.separator + "scale_video_" + index + ".mp4"
    }

    fun isH264(videoFilePath: String): Boolean {
        val videoInfo = MediaProbe.getMediaInfo(videoFilePath, false)
        return "h264" != videoInfo.videoCodec
    }

    /**
     * Nothing runs until subscription, and the resizeQuality argument, not the field, picks the
     * size; an exception thrown inside, such as one for a bad quality, reaches subscribers as
     * onError.
     */
    fun createResizeObservable(
        path: String,
        outputPath: String,
        clipInfo: MultiClipVideoInfo?,
        resizeQuality: Long
    ): Observable<String>? {
        return Observable.create { emitter ->
            transcodeVideo(outputPath, path, resizeQuality, clipInfo, emitter)
        }
    }

    /**
     * onError completes with no item, so the chain moves on to the next video and the failure only
     * shows in the final count; onEnd emits the path given at construction.
     */
    class TranscodeListener(val emitter: ObservableEmitter<String>, val path: String) :
        com.ycloud.api.process.MediaListener {
        override fun onExtraInfo(what: Int, errMsg: String?) {

        }

        override fun onError(code: Int, error: String?) {
            emitter.onComplete()
        }

        override fun onProgress(progress: Float) {
        }

        override fun onEnd() {
            emitter.onNext(path)
            emitter.onComplete()
        }

    }

    private fun transcodeVideo(
        outputPath: String,
        path: String,
        resizeQuality: Long,
        clipInfo: MultiClipVideoInfo?,
        emitter: ObservableEmitter<String>
    ) {
        if (!File(outputPath).parentFile.exists()) {
            File(outputPath).parentFile.mkdirs()
        }

        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(path)
        // Width and height are swapped for 90 or 270 degrees so they describe the displayed frame:
        // a 1920x1080 file rotated 90 counts as 1080x1920.
        val rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION).toInt()
        var videoWidth =
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
        var videoHeight =
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
        retriever.release()
        if (rotation == 90 || rotation == 270) {
            val tempWidth = videoWidth
            videoWidth = videoHeight
            videoHeight = tempWidth
        }

        val scaleW: Int
        val scaleH: Int

        // The short side is set to the target and the long side is scaled by the aspect ratio,
        // then truncated: quality 2 on 1920x1080 gives 1280x720; a square takes the else branch
        // and stays square.
        if (resizeQuality == 2L) {
            if (videoWidth > videoHeight) {
                scaleW = (720 * (videoWidth.toFloat() / videoHeight)).toInt()
                scaleH = 720
            } else {
                scaleH = (720 * (videoHeight.toFloat() / videoWidth)).toInt()
                scaleW = 720
            }
        } else if (resizeQuality == 1L) {
            if (videoWidth > videoHeight) {
                scaleW = (540 * (videoWidth.toFloat() / videoHeight)).toInt()
                scaleH = 540
            } else {
                scaleH = (540 * (videoHeight.toFloat() / videoWidth)).toInt()
                scaleW = 540
            }
        } else if (resizeQuality == 3L) {
            if (videoWidth > videoHeight) {
                scaleW = (1080 * (videoWidth.toFloat() / videoHeight)).toInt()
                scaleH = 1080
            } else {
                scaleH = (1080 * (videoHeight.toFloat() / videoWidth)).toInt()
                scaleW = 1080
            }
        } else {
            throw IllegalArgumentException("wrong resizeQuality params.only 540p or 720p or 1080p support")
        }
        // 需要缩减时长时，也需要转码重新编码
        val isH264 = isH264(path)
        // With no clipInfo both sides are null, so needClip is false; a clip from 0 to 5000 on a
        // video of length 10000 needs one.
        val needClip = clipInfo?.clipEnd?.minus(clipInfo.clipStart) != clipInfo?.videoLength
        LogFacade.fatal(TAG, "isH264 = $isH264, needClip = $needClip")
        // The file is copied unchanged only when the probe reports h264 and no clip is needed; the
        // computed output size is then not used.
        if (!isH264 && !needClip) {
            LogFacade.fatal(TAG, "no transcode.")
            FileUtils.copyFile(path, outputPath)
            emitter.onNext(outputPath)
            emitter.onComplete()
        } else {
            LogFacade.fatal(TAG, "need transcode")
            val encodeConfig = VideoTranscoder(true)
            encodeConfig.setPaths(path, outputPath)
            encodeConfig.setMetadataName(VersionUtil.getLocalName(RuntimeInfo.appContext))
            encodeConfig.setOutputSize(scaleW, scaleH)
            clipInfo?.let {
                LogFacade.fatal(TAG, "clip start = ${clipInfo.clipStart}, end = ${clipInfo.clipEnd}")
                // Clip bounds are passed divided by 1000, so 2500 becomes 2.5.
                encodeConfig.setClipRange(
                    clipInfo.clipStart / 1000f, clipInfo.clipEnd / 1000f
                )
            }

            LogFacade.fatal(TAG, "width = $scaleW, height = $scaleH")
            encodeConfig.setOutputSize(scaleW, scaleH)
            encodeConfig.setMediaListener(TranscodeListener(emitter, path))
            // Completion comes later through TranscodeListener, and concatMap holds back the next
            // video until then.
            encodeConfig.transcode()
        }
    }

    /**
     * Resizes the videos of list one after another, video i cut to clip i of clipList when there is
     * one, at quality into the draft folder (see buildOutputPath), whose paths go to outputList in
     * order. listener hears the count done after each video, and an error; a video whose transcode
     * fails is left out (see TranscodeListener), which is reported as an error at the end.
     */
    fun startResizeWithClip(
        list: List<String>,
        clipList: List<MultiClipVideoInfo>?,
        quality: Long,
        outputList: ArrayList<String>,
        listener: ResizeVideoListener?
    ) {
        startTime = System.currentTimeMillis()
        resizeQuality = quality
        // Each call replaces disposable, so dispose() only cancels the latest run.
        disposable = CompositeDisposable()
        val done = AtomicInteger()
        val resize = ClipResizeObservableFactory(this, Ref.IntRef(), outputList, clipList, done)
        val count = ResizedVideoCounter(done)
        val progress = ResizeProgressForwarder(this, listener, list)
        val error = ResizeErrorForwarder(this, listener)
        // concatMap subscribes to one video's Observable at a time, which keeps transcodes
        // sequential and outputs in list order.
        disposable.add(Observable.fromIterable(list)
            .concatMap { resize(it) }
            .map { count(it) }
            .subscribe({ progress(it) }, { error(it) }) {
                // Runs only on normal completion: with 3 videos and done at 2, it reports that 1
                // of 3 videos could not be resized.
                if (done.get() < list.size) {
                    listener?.onError("${list.size - done.get()} of ${list.size} videos could not be resized")
                }
            })
    }

    fun dispose() {
        disposable.dispose()
    }

    companion object {
        private const val TAG = "ResizeVideoTask"
    }
}
