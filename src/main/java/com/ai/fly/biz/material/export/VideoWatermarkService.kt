/*
 * Builds a blurred and/or watermarked copy of a video with the VideoExport pipeline and reports
 * progress, success and errors to registered listeners on the main thread. init fixes the source
 * and target files, exportInsMarkedVideo picks a source and mode, and exportMarkedVideo prepares
 * the filter session on an io thread before starting export on the main thread. The MediaListener
 * built in startExport renames the temp output into place, clears the shared state and notifies
 * listeners. exportOutput, exportTask and effectState are shared by export, cancel and the
 * listener callbacks, so only one export runs at a time. copy2DCIM copies a finished file into the
 * export directory and registers it with MediaStore.
 */
package com.ai.fly.biz.material.export

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.ai.fly.utils.ExportPathUtils
import com.ai.fly.utils.MaskUtil
import com.bi.baseapi.service.watermark.IVideoWatermarkService
import com.dralavo.commonutil.thread.ThreadUtils
import com.dralavo.commonutil.util.FileUtils
import com.ycloud.api.process.MediaListener
import com.ycloud.api.process.MediaUtils
import com.ycloud.api.process.VideoExport
import db.EffectState
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.util.LinkedList
import app.log2.LogFacade
import tv.athena.annotation.ServiceRegister
import tv.athena.util.RuntimeInfo

@ServiceRegister(serviceInterface = IVideoWatermarkService::class)
class VideoWatermarkService : IVideoWatermarkService {

    /**
     * 0 at start, 1 once prepareEffectState has paused EffectState, and -1 after
     * finishEffectState, so EffectState is resumed only if this service paused it.
     */
    private var effectState = 0

    /**
     * Running exporter, cleared by onEnd, onError and cancel; cancel does nothing while it is
     * null.
     */
    private var exportTask: VideoExport? = null

    private var prepareDisposable: Disposable? = null

    private var originalVideo: File? = null

    private var markedVideo: File? = null

    private var videoDuration = 0

    /**
     * Null until checkSourceVideo runs for the current source; init resets it to null.
     */
    private var skipExport: Boolean? = null

    /**
     * Output of exportInsMarkedVideo: an "ins_" sibling of markedVideo for .mp4/.m4a names,
     * otherwise the same file as markedVideo.
     */
    private var insMarkedVideo: File? = null

    /**
     * Last copy made by copy2DCIM, whose length is compared to skip copying the same video again.
     */
    private var dcimFile: File? = null

    private var autoCopy: Boolean = false

    /**
     * Target of the export in progress; while non-null, exportMarkedVideo returns without starting
     * another.
     */
    private var exportOutput: File? = null

    private val listeners = LinkedList<IVideoWatermarkService.WatermarkListener>()

    /**
     * Returns without touching any field when both files are null or empty, so values from an
     * earlier call stay. Example: original /a/v.mp4 with a null marked file gives markedVideo
     * /a/export_v.mp4 and insMarkedVideo /a/ins_export_v.mp4.
     */
    override fun init(originalFile: File?, pBMarkedFile: File?, duration: Int) {
        if ((originalFile == null || originalFile.length() == 0L) && (pBMarkedFile == null || pBMarkedFile.length() == 0L)) {
            LogFacade.debugDefault(TAG, "Video File Not Exists!")
            return
        }
        originalVideo = originalFile
        // When pBMarkedFile is null, the guard above has already ensured originalFile is non-null
        // and non-empty.
        markedVideo = pBMarkedFile ?: File(originalFile!!.parentFile, "export_${originalFile.name}")
        if ((markedVideo!!.name.endsWith(".mp4") || markedVideo!!.name.endsWith(".m4a"))) {
            insMarkedVideo = File(markedVideo!!.parentFile, "ins_${markedVideo!!.name}")
        } else {
            // For a non-video name the existing original is used instead, and insMarkedVideo
            // points to the same file, so exportInsMarkedVideo can report it directly.
            if (originalFile?.exists() == true) {
                markedVideo = originalFile
            }
            insMarkedVideo = markedVideo
            LogFacade.info(TAG, "File $markedVideo is Not Video Skip!")
        }
        videoDuration = duration
        // Forces checkSourceVideo to probe the new source.
        skipExport = null

        LogFacade.info(
            TAG, "Init File Path! OriginalVideo: $originalFile \n MarkedVideoPath:" +
                    "${markedVideo?.name} \n InsMarkedVideo: ${insMarkedVideo?.name}")
    }

    /**
     * Creates the effect folder under the cache dir on demand and returns its absolute path.
     */
    private fun getEffectDir(): String {
        val effectDir = File(RuntimeInfo.appContext.cacheDir, "effect")
        if (!effectDir.exists()) {
            effectDir.mkdirs()
        }
        return effectDir.absolutePath
    }

    private fun resolveEffectPath(name: String): String {
        return "${getEffectDir()}/$name"
    }

    private fun prepareEffectState() {
        if (EffectState.getState()== 1) {
            effectState = 1
            EffectState.pause()
        }
    }

    /**
     * Setting -1 afterwards means a second call, such as cancel after an error, does not resume
     * EffectState twice.
     */
    private fun finishEffectState() {
        if (effectState == 1) {
            EffectState.resume()
        }
        effectState = -1
    }

    /**
     * The temp file sits in the same folder as the target, so renameTo in onEnd moves it within
     * one directory.
     */
    private fun getTempFile(src: File): File {
        return File(src.parentFile, "tmp_${src.name}")
    }

    private fun exportMarkedVideo(
        mode: Int,
        biugoId: String,
        originalFile: File,
        markedFile: File
    ) {
        // 正在导出时不重复导出
        if (exportOutput != null) {
            return
        }
        prepareEffectState()
        // 记录上一次导出的Video地址
        LogFacade.info(TAG, "Start Export @${biugoId} Video $originalFile -> $markedFile")
        // Set before the pipeline starts so a second call during preparation returns early.
        exportOutput = markedFile

        val exporter = startExport(mode, originalFile, markedFile)
        // The doOnNext steps run in order on an io thread: probe the source, add the mask, add the
        // blur effect. Any exception, such as a failed effect extraction, goes to the error
        // handler, which resumes EffectState and notifies listeners.
        prepareDisposable = Observable.just(exporter.getFilterSession())
            .doOnNext { checkSourceVideo(originalFile) }
            .doOnNext {
                // mode is a bit set: 1 adds the watermark, 2 adds blur, and 3 does both.
                if (mode and VideoWatermarkService.MODE_TYPE_WATERMARK == VideoWatermarkService.MODE_TYPE_WATERMARK) {
                    MaskUtil.getInstance().addMask(
                        it,
                        RuntimeInfo.appContext,
                        biugoId,
                        videoDuration
                    )
                }
            }.doOnNext {
                if (mode and VideoWatermarkService.MODE_TYPE_BLUR == VideoWatermarkService.MODE_TYPE_BLUR) {
                    exporter.setEffectAlpha(EFFECT_ALPHA)
                    // 模糊效果
                    val effect_dir = resolveEffectPath("SodaInsBlurEffect")
                    // copyEffectFile deletes the folder, re-extracts the asset and throws if the
                    // folder is still missing.
                    copyEffectFile(effect_dir, "stackblur.zip")
                    it.addEffect("$effect_dir/effect0.ofeffect", EFFECT_ALPHA)
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Export starts on the main thread only after the session is prepared; progress 0
                // tells listeners it has begun.
                exporter.export()
                postProgress(0)
            }, {
                finishEffectState()
                postError(it)
            })
        // Assigned right after subscribing, so cancel can dispose the preparation before export
        // has started.
        exportTask = exporter
    }

    private fun startExport(mode: Int, originalFile: File, markedFile: File): VideoExport {
        val context = RuntimeInfo.appContext
        val exporter: VideoExport
        val srcVideo = originalFile.absolutePath
        // Export writes to the temp file, and the target appears only through the rename on
        // success; a leftover temp file is removed first.
        val tmpFile = getTempFile(markedFile)
        if (tmpFile.exists()) {
            tmpFile.delete()
        }

        val target = tmpFile.absolutePath
        // Blur mode is switched on only around the VideoExport constructor and switched off again
        // just after it.
        if (mode and MODE_TYPE_BLUR == MODE_TYPE_BLUR) {
            EffectState.setBlurMode(true)
        }
        exporter = VideoExport(context, srcVideo, target, null)

        EffectState.setBlurMode(false)
        exporter.setQuality(22)
        // 2500 / 1000.0f gives 2.5f.
        exporter.setGopDuration(2500 / 1000.0f)
        exporter.setMediaListener(object : MediaListener {
            // Cleanup runs first (resume effects, release exporter, clear exportTask), then the
            // rename; exportOutput is cleared last, after listeners have been notified.
            override fun onEnd() {
                finishEffectState()
                exporter.cancel()
                exporter.release()
                exportTask = null
                // 导出成功
                val renameResult = tmpFile.renameTo(markedFile)
                LogFacade.info(TAG, "Export Video Success! Rename result: $markedFile $renameResult")
                if (renameResult) {
                    if (autoCopy && markedFile == this@VideoWatermarkService.markedVideo) {
                        copy2DCIM(markedFile)
                        LogFacade.info(TAG, "Auto Copy Video 2 DCIM")
                    }
                    postSuccess(markedFile)
                } else {
                    postError(IllegalStateException(""))
                }
                exportOutput = null
            }

            // Mirrors onEnd's cleanup but deletes the partial temp file and reports the error type
            // and message.
            override fun onError(errorType: Int, s: String) {
                LogFacade.fatal(TAG, "export Video onError :  errorType $errorType s =$s")
                finishEffectState()
                exporter.cancel()
                exporter.release()
                exportTask = null
                // The error path deletes the temp file and tells the listeners.
                if (tmpFile.exists()) {
                    tmpFile.delete()
                }
                exportOutput = null
                postError(IllegalStateException("Export error $errorType: $s"))
            }

            override fun onProgress(v: Float) {
                LogFacade.info(TAG, "export Video onProgress : $v")

                // Scaled by 100 and truncated, so 0.456 gives 45.
                postProgress((v * 100).toInt())
            }

            override fun onExtraInfo(i: Int, s: String?) {}
        })
        return exporter
    }

    private fun checkSourceVideo(originalFile: File) {
        // Probes the source when it has not been checked yet or a duration is already known. A
        // 1080x1920 video gives 0.5625, so skipExport becomes true; 1920x1080 gives about 1.78, so
        // it becomes false.
        if (skipExport == null || videoDuration > 0) {
            val info = MediaUtils.getMediaInfo(originalFile.absolutePath, false)
            if (info != null && info.width.toFloat() / info.height > 0.8) {
                skipExport = false
                LogFacade.info(TAG, "Skip export video!")
            } else {
                skipExport = true
            }
            if (info != null) {
                // The media info duration is multiplied by 1000, so 12.5 becomes 12500.
                videoDuration = (info.duration * 1000).toInt()
                LogFacade.info(TAG, "Src video During $videoDuration")
            }
        }
    }

    /**
     * Calls from other threads re-post themselves to the UI thread, so the list is only changed
     * there; adding the same listener twice keeps one entry.
     */
    override fun addListener(listener: IVideoWatermarkService.WatermarkListener?) {
        if (listener == null) {
            return
        }
        if (ThreadUtils.isMainThread()) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
            LogFacade.info(TAG, "AddListener: $listener")
        } else {
            ThreadUtils.runOnUiThread { addListener(listener) }
        }
    }

    override fun removeListener(listener: IVideoWatermarkService.WatermarkListener?) {
        if (listener == null) {
            return
        }
        if (ThreadUtils.isMainThread()) {
            listeners.remove(listener)
            LogFacade.info(TAG, "Remove Listener: $listener")
        } else {
            ThreadUtils.runOnUiThread { removeListener(listener) }
        }
    }

    /**
     * Posts to the UI thread, so iteration happens on the same thread where addListener and
     * removeListener change the list.
     */
    private fun postProgress(progress: Int) {
        ThreadUtils.runOnUiThread {
            for (listener in listeners) {
                listener.onProgress(progress)
            }
        }
    }

    private fun postError(error: Throwable) {
        ThreadUtils.runOnUiThread {
            for (listener in listeners) {
                listener.onError(error)
            }
        }
    }

    private fun postSuccess(videoFile: File) {
        ThreadUtils.runOnUiThread {
            for (listener in listeners) {
                listener.onSuccess(videoFile)
            }
        }
    }

    /**
     * Clears state at once on the calling thread so a new export can start, then cancels and
     * releases the exporter on a background thread.
     */
    override fun cancel() {
        val task = exportTask ?: return
        prepareDisposable?.dispose()
        prepareDisposable = null
        finishEffectState()
        exportOutput = null
        exportTask = null
        ThreadUtils.runAsync {
            val now = System.currentTimeMillis()
            task.cancel()
            task.release()
            LogFacade.info(TAG, "Cancel Finish ${System.currentTimeMillis() - now}")
        }
        LogFacade.info(TAG, "cancel ??")
    }

    /**
     * 拷贝一份到相册
     */
    override fun copy2DCIM(videoFile: File) {
        // With no earlier copy, dcimFile is null and the comparison is false, so the copy goes
        // ahead.
        if (dcimFile?.length() == videoFile.length()) {
            LogFacade.info(TAG, "DICM File is Same , Skip copy?")
            return
        }
        Observable.just(videoFile).map {
            // Each copy gets a new name from ExportPathUtils, so repeated copies do not overwrite
            // one another.
            val dcimFile = File(ExportPathUtils.getExportDir() + ExportPathUtils.newVideoFileName())
            copyVideo(it, dcimFile)
            scanMediaFile(dcimFile)
            dcimFile
        }.subscribeOn(Schedulers.io())
            .subscribe({
                // Recorded only after the copy and media scan succeed; errors are only logged.
                dcimFile = it
                LogFacade.info(TAG, "Copy VideoFile Success! $it")
            }, { LogFacade.info(TAG, "Copy VideoFile Error! $it") })
    }

    private fun copyEffectFile(dstDir: String, resource: String) {
        FileUtils.deleteDir(dstDir)
        FileUtils.extractAsset(RuntimeInfo.appContext, resource, dstDir)
        if (!File(dstDir).exists()) {
            LogFacade.info(TAG, "Copy Effect $resource Error")
            throw RuntimeException("Copy $resource Failed! $dstDir is NOT FOUND!")
        } else {
            LogFacade.info(TAG, "Copy Effect $resource Success")
        }
    }

    override fun getInsMarkedVideoFile(): File? {
        return insMarkedVideo
    }


    override fun exportInsMarkedVideo(biugoId: String) {
        // Tries sources in order: an existing non-empty ins file is reported at once; else the
        // original gets blur and watermark; else the marked video gets blur only; else listeners
        // receive an error.
        if (insMarkedVideo?.length()?:0L > 0) {
            postSuccess(insMarkedVideo!!)
        } else if (originalVideo?.length()?:0L > 0) {
            LogFacade.info(TAG, "ExportInsMarkedVideo From Original Video " + originalVideo!!.name)
            exportMarkedVideo(MODE_TYPE_BLUR or MODE_TYPE_WATERMARK, biugoId, originalVideo!!, insMarkedVideo!!)
        } else if (markedVideo?.length()?:0L > 0) {
            LogFacade.info(TAG, "ExportInsMarkedVideo From Marked Video " + markedVideo!!.name)
            exportMarkedVideo(MODE_TYPE_BLUR, biugoId, markedVideo!!, insMarkedVideo!!)
        } else {
            LogFacade.info(TAG, "ExportInsMarkedVideo Failed Original Video Not Exist")
            postError(IllegalStateException("Original Video NOT Exist! $originalVideo"))
        }
    }

    @Throws(Exception::class)
    fun scanMediaFile(scanFile: File) {
        if (!scanFile.exists()) {
            throw IOException("File NOT exist! " + scanFile.absolutePath)
        }
        val context = RuntimeInfo.appContext
        val resolver = context.contentResolver
        val mime = if (scanFile.name.endsWith(".mp4")) "video/*" else "image/*"
        if (resolver != null) {
            val values = ContentValues()
            values.put(MediaStore.Video.Media.TITLE, scanFile.name)
            values.put(MediaStore.Video.Media.DISPLAY_NAME, scanFile.name)
            values.put(MediaStore.Video.Media.DATA, scanFile.absolutePath)
            values.put(MediaStore.Video.Media.SIZE, scanFile.length())
            values.put(MediaStore.Video.Media.MIME_TYPE, mime)
            resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
        }
        // 最后通知图库更新
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent.data = Uri.fromFile(scanFile)
        context.sendBroadcast(intent)
    }

    /**
     * Creates missing parent folders of the target before copying, and throws if the source does
     * not exist.
     */
    @Throws(IOException::class)
    private fun copyVideo(srcFile: File, toFile: File) {
        if (!srcFile.exists()) {
            throw IOException("File NOT exist! " + srcFile.absolutePath)
        }
        val parent = toFile.parentFile
        if (!parent.exists()) {
            parent.mkdirs()
        }
        FileUtils.copyFile(srcFile, toFile)
    }

    companion object {

        private const val TAG = "VideoWatermarkService"


        /**
         * Bit flags tested with a bitwise and in exportMarkedVideo and startExport.
         */
        private const val MODE_TYPE_BLUR = 2

        private const val MODE_TYPE_WATERMARK = 1

        /**
         * Full strength, used both for the exporter's effect alpha and for the blur effect added
         * to the session.
         */
        private const val EFFECT_ALPHA = 1.0f
    }
}
