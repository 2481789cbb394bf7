package com.bi.minivideo.main.camera.localvideo.resize

import android.graphics.Bitmap
import com.talmetec.utils.BitmapUtils
import java.io.File
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicInteger

/**
 * 图片压缩线程
 */
class ResizeExecutor {

    lateinit var executor: ThreadPoolExecutor
    lateinit var taskCount: AtomicInteger
    lateinit var pendingTasks: ArrayList<Runnable>

    class ResizeRunnable : Runnable {
        lateinit var qualityInfo: LegacyShareUtils
        lateinit var sourcePath: String
        lateinit var destPath: String
        var callback: ResizeExecutorCallback? = null
        // The finally block calls onSuccess even after onFail, so a failed image gives both
        // callbacks; counters must not count each call as a separate image.
        override fun run() {
            try {
                try {
                    // Output directory is created first, since resizing writes into destPath.
                    if (!File(destPath).parentFile.exists()) {
                        File(destPath).parentFile.mkdirs()
                    }
                    when {
                        // Quality 2 targets 720 and quality 1 targets 540; for these, format type
                        // 4 picks the PNG path.
                        qualityInfo.getResizeQuality() == 2L -> {
                            //720
                            if (qualityInfo.getFormatType() == 4L) {
                                BitmapUtils.resizePng(sourcePath, destPath, 720)
                            } else {
                                BitmapUtils.resize(sourcePath, destPath, 720)
                            }
                        }
                        qualityInfo.getResizeQuality() == 1L -> {
                            //540
                            if (qualityInfo.getFormatType() == 4L) {
                                BitmapUtils.resizePng(sourcePath, destPath, 540)
                            } else {
                                BitmapUtils.resize(sourcePath, destPath, 540)
                            }
                        }
                        qualityInfo.getResizeQuality() == 3L -> {
                            // For 1080 the PNG choice comes from the source file's format, not
                            // from the format type.
                            if (BitmapUtils.getCompressFormat(sourcePath) == Bitmap.CompressFormat.PNG) {
                                BitmapUtils.resizePng(sourcePath, destPath, 1080)
                            } else {
                                BitmapUtils.resize(sourcePath, destPath, 1080)
                            }

                        }
                        else -> {
                            // Any other quality fails through onFail rather than escaping run.
                            throw IllegalArgumentException("wrong resizeQuality params.only 540p or 720p supprot")
                        }
                    }
                } catch (e: Exception) {
                    callback?.onFail(e.message.toString())
                }
            } finally {
                callback?.onSuccess()

            }
        }



    }

    interface ResizeExecutorCallback {
        fun onSuccess()
        fun onFail(msg: String?)
    }

    /**
     * Only tasks still queued are removed; ones already running keep going.
     */
    fun cancelPendingTasks() {
        for (pendingTask in pendingTasks) {
            executor.remove(pendingTask)
        }
    }

    interface BatchResizeListener {
        fun onProgress(current: Int, total: Int)
        fun onError(msg: String?)
        fun onFinish(outputPaths: List<String>)
    }

    companion object {
        private val CPU_COUNT = Runtime.getRuntime().availableProcessors()
        /**
         * Core size is CPU count minus one, kept within 2 to 4: e.g. 8 CPUs gives 4, 2 CPUs gives
         * 2.
         */
        private val CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4))
        /**
         * The queue holds at most 128 waiting tasks.
         */
        private val sPoolWorkQueue: BlockingQueue<Runnable> = LinkedBlockingQueue(128)

        private val sThreadFactory: ThreadFactory = object : ThreadFactory {
            private val threadCount = AtomicInteger(1)
            override fun newThread(r: Runnable): Thread {
                // Each thread gets a rising number, starting at 1.
                return Thread(r, "AsyncTask #" + threadCount.getAndIncrement())
            }
        }

        private val TAG = "ResizeImageTask"

        fun getTag(): String {
            return TAG
        }
    }


}
