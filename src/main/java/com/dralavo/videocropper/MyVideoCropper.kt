/*
 * Builds ffmpeg command lines that crop a video, trim it, or trim and then crop it, and runs them
 * through an FfmpegCmdProcessor in coroutines launched on the IO dispatcher. Each launch first
 * installs a MediaListener wrapper on the processor. The wrapper posts every callback to the main
 * looper before handing it to the CropListener. Error and extra-info messages are re-wrapped as
 * JSON. The trim-and-crop path writes an intermediate file, runs two commands in turn and merges
 * their progress and end callbacks into one stream.
 */
package com.dralavo.videocropper

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.log2.LogFacade
import com.google.gson.Gson
import com.ycloud.api.process.MediaListener
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import tv.athena.util.common.FileUtils

/**
 * 视频裁剪器，使用 FFMPEG
 */
class MyVideoCropper {
    private val processor = FfmpegCmdProcessor()
    private var listener: CropListener? = null
    /**
     * Because this is a SupervisorJob, a failure in one launched command does not cancel the scope
     * or any other running command.
     */
    private var job: CompletableJob = SupervisorJob()
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + job)

    companion object

    interface CropListener {
        fun onEnd()

        fun onProgress(progress: Float)

        /**
         * 错误消息
         */
        fun onError(code: Int, msg: String?)

        /**
         * 其他信息
         */
        fun onExtraInfo(code: Int, msg: String?)
    }

    /**
     * 中断执行
     */
    fun cancelCrop() {
        processor.cancel()
        // Only the running coroutines are cancelled; the scope stays usable for later commands.
        job.cancelChildren()
    }

    /**
     * 释放资源
     */
    fun release() {
        // Running work is cancelled before the processor itself is released.
        cancelCrop()
        processor.release()
    }

    /**
     * The wrapper is built inside the coroutine, so a command uses whatever listener is set when
     * its coroutine starts.
     */
    fun setCropListener(listener: CropListener?) {
        this.listener = listener
    }

    /**
     * 裁剪视频
     */
    fun cropVideo(
        inputPath: String?, cropRect: Rect, videoWidth: Int, videoHeight: Int,
        videoBitRate: Int, outPutFilePath: String?
    ) {
        var videoWidth = videoWidth
        var videoHeight = videoHeight
        // An odd output size is rounded down to an even one, so 721x405 becomes 720x404; cropRect
        // is not adjusted.
        if (videoWidth % 2 == 1) {
            Log.i("MyVideoCropper", "startCrop: width not divisible by 2 (" + videoWidth + "), will be fix.")
            videoWidth -= 1
        }
        if (videoHeight % 2 == 1) {
            Log.i("MyVideoCropper", "startCrop: height not divisible by 2 (" + videoHeight + "), will be fix.")
            videoHeight -= 1
        }
        // The crop filter takes width:height:left:top from the Rect, so Rect(100, 50, 740, 410)
        // gives crop=640:360:100:50. It then scales to the even target size at 30 fps with no
        // B-frames. Locale.US keeps the digits ASCII.
        val cropCommand = String.format(
            Locale.US,
            "ffmpeg -i \"%s\" -vf \"crop=%d:%d:%d:%d,scale=w=%d:h=%d\" -r 30 -bf 0 -preset ultrafast -b:v %d " +
                "-strict 2 -y \"%s\"", inputPath, cropRect.width(), cropRect.height(),
            cropRect.left, cropRect.top,
            videoWidth, videoHeight, videoBitRate, outPutFilePath
        )
        LogFacade.debugDefault("MyVideoCropper", "crop: $cropCommand")
        // The listener is installed on the shared processor before the command runs.
        scope.launch(Dispatchers.IO) {
            processor.setMediaListener(MainThreadListener(listener))
            processor.executeCmd(cropCommand)
        }
    }

    /**
     * 裁剪视频，从 startTime 开始，向后裁剪时长 duration (单位秒)。
     *
     * @param inputPath  输入的本地视频路径
     * @param startTime  起始时间 (单位秒)
     * @param duration   时长时间 (单位秒)
     * @param videoBitRate 视频码率
     * @param outputPath 输出的视频文件
     */
    fun cutVideo(
        inputPath: String?,
        startTime: Int,
        duration: Int,
        videoBitRate: Int,
        outputPath: String?
    ) {
        // Times are whole seconds: startTime 5 and duration 10 give -ss 5 -t 10. Here -ss follows
        // -i, whereas cutAndCrop puts it before -i.
        val cmd = String.format(
            Locale.US, "ffmpeg -i \"%s\" -ss %d -t %d -r 30 -preset ultrafast " +
                "-b:v %d -bf 0 -strict 2 -y \"%s\"",
            inputPath, startTime, duration, videoBitRate, outputPath
        )
        LogFacade.debugDefault("MyVideoCropper", "crop: $cmd")
        scope.launch(Dispatchers.IO) {
            processor.setMediaListener(MainThreadListener(listener))
            processor.executeCmd(cmd)
        }
    }

    /**
     * 裁剪视频。使用命令：从 `startTime` 开始，向后裁剪时长 `duration` (单位秒)。
     *
     * @param inputPath  输入的本地视频路径
     * @param duration   时长时间 (单位秒)
     * @param videoBitRate 视频码率
     * @param outputPath 输出的视频文件
     */
    fun cutAndCrop(
        inputPath: String?,
        startTime: Float,
        duration: Float,
        cropRect: Rect,
        videoWidth: Int,
        videoHeight: Int,
        videoBitRate: Int,
        outputPath: String
    ) {
        var videoWidth = videoWidth
        var videoHeight = videoHeight
        if (videoWidth % 2 == 1) {
            Log.i("MyVideoCropper", "startCrop: width not divisible by 2 (" + videoWidth + "), will be fix.")
            videoWidth -= 1
        }
        if (videoHeight % 2 == 1) {
            Log.i("MyVideoCropper", "startCrop: height not divisible by 2 (" + videoHeight + "), will be fix.")
            videoHeight -= 1
        }

        // 切割命令 output 为中间文件
        val output = outputPath.substring(0, outputPath.lastIndexOf(".")) + "_temp_" + outputPath.substring(
            outputPath.lastIndexOf(".")
        )
        // With %f, 1.5 seconds is written as 1.500000. Because of -c copy, the trim copies the
        // streams without re-encoding them.
        val cutCommand = String.format(
            Locale.US, "ffmpeg -ss %f -i \"%s\" -t %f -preset ultrafast -r 30 " +
                "-b:v %d -strict 2 -bf 0 -c copy -y \"%s\"",
            startTime, inputPath, duration, videoBitRate, output
        )
        // The crop reads the intermediate file written by the trim command.
        val cropCommand = String.format(
            Locale.US, "ffmpeg -i \"%s\" -vf \"crop=%d:%d:%d:%d,scale=w=%d:h=%d\" -preset ultrafast " +
                "-max_muxing_queue_size 9999 -y \"%s\"", output, cropRect.width(), cropRect.height(),
            cropRect.left, cropRect.top,
            videoWidth, videoHeight, outputPath
        )
        LogFacade.info("MyVideoCropper", "crop: $cropCommand")
        scope.launch(Dispatchers.IO) {
            // One listener instance serves both commands, so its end count carries over from the
            // trim to the crop.
            processor.setMediaListener(MultiCommandListener(2, listener))
            processor.executeCmd(cutCommand)
            processor.executeCmd(cropCommand)
            // The intermediate file is deleted only after both executeCmd calls return.
            FileUtils.delete(output)
        }
    }

    /**
     * Adapts processor callbacks to CropListener and runs each one on the main thread through a
     * Handler bound to the main looper.
     */
    open class MainThreadListener(var listener: CropListener?) : MediaListener {
        val handler: Handler = Handler(Looper.getMainLooper())
        override fun onEnd() {
            dispatchEnd()
        }

        override fun onProgress(progress: Float) {
            dispatchProgress(progress)
        }

        override fun onError(type: Int, msg: String) {
            // The message becomes a JSON object with keys type, msg and error. The error key is
            // "0" here and "1" for extra info.
            val map: HashMap<String, String> = HashMap()
            map["type"] = type.toString()
            map["msg"] = msg
            map["error"] = "0"
            val json = Gson().toJson(map)
            dispatchError(type, json)
        }

        override fun onExtraInfo(type: Int, msg: String) {
            val map: HashMap<String, String> = HashMap()
            map["type"] = type.toString()
            map["msg"] = msg
            map["error"] = "1"
            val json = Gson().toJson(map)
            dispatchExtraInfo(type, json)
        }

        fun dispatchError(type: Int, msg: String) {
            // listener is a var, so the posted lambda checks it for null again when it runs.
            if (listener != null) {
                handler.post { listener?.onError(type, msg) }
            }
        }

        fun dispatchExtraInfo(type: Int, msg: String) {
            if (listener != null) {
                handler.post { listener?.onExtraInfo(type, msg) }
            }
        }

        fun dispatchEnd() {
            if (listener != null) {
                handler.post { listener?.onEnd() }
            }
        }

        fun dispatchProgress(progress: Float) {
            if (listener != null) {
                // The value is passed on as given.
                handler.post { listener?.onProgress(progress) }
            }
        }
    }

    class MultiCommandListener(val totalCmdCount: Int, listener: CropListener?) :
        MainThreadListener(listener) {
        /**
         * Counts the onEnd calls received so far across the sequence of commands.
         */
        var completedCount: Int = 0

        override fun onProgress(progress: Float) {
            // Progress is scaled to the whole sequence: with two commands, 0.5 in the first gives
            // 0.25, and 0.5 in the second gives (1 + 0.5) / 2 = 0.75.
            dispatchProgress((completedCount + progress) / totalCmdCount)
        }

        override fun onEnd() {
            // Ends before the last are swallowed, so the caller sees a single onEnd. Errors are
            // forwarded as they come and do not advance the count.
            if (++completedCount == totalCmdCount) {
                dispatchEnd()
            }
        }
    }
}
