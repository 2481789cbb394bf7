/*
 * Resizes pictures on a thread pool with one ResizeRunnable per picture. Each runnable passes a
 * size of 540, 720 or 1080, chosen by the picture's resize quality, to either the PNG resizer or
 * the generic one. resize rebuilds the pool, the counter and the pending list on each call, names
 * the outputs by position and gives every runnable one shared ResizeCompletionHandler.
 * cancelPendingTasks later drops the runnables that are still waiting.
 */
package com.bi.minivideo.main.camera.localvideo.resize

import android.graphics.Bitmap
import com.bi.minivideo.main.camera.localvideo.bean.ResizeMediaInfo
import com.talmetec.utils.BitmapUtils
import java.io.File
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * 图片压缩线程
 */
class ResizeExecutor {

    lateinit var executor: ThreadPoolExecutor
    lateinit var taskCount: AtomicInteger
    lateinit var pendingTasks: ArrayList<Runnable>

    class ResizeRunnable : Runnable {
        lateinit var qualityInfo: ResizeMediaInfo
        lateinit var sourcePath: String
        lateinit var destPath: String
        var callback: ResizeExecutorCallback? = null
        override fun run() {
            try {
                try {
                    if (!File(destPath).parentFile.exists()) {
                        File(destPath).parentFile.mkdirs()
                    }
                    when {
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
                        // For 720 (quality 2) and 540 (quality 1), the stored format type 4 picks
                        // resizePng. For 1080 (quality 3), the source file's compress format is
                        // read instead.
                        qualityInfo.getResizeQuality() == 3L -> {
                            if (BitmapUtils.getCompressFormat(sourcePath) == Bitmap.CompressFormat.PNG) {
                                BitmapUtils.resizePng(sourcePath, destPath, 1080)
                            } else {
                                BitmapUtils.resize(sourcePath, destPath, 1080)
                            }

                        }
                        else -> {
                            // Any other quality throws here, and the catch turns it into onFail.
                            throw IllegalArgumentException("wrong resizeQuality params.only 540p or 720p supprot")
                        }
                    }
                } catch (e: Exception) {
                    // A null message becomes the text "null" through toString.
                    callback?.onFail(e.message.toString())
                }
            } finally {
                // Because it sits in finally, onSuccess runs once per runnable whether or not the
                // resize failed, and after onFail when it did.
                callback?.onSuccess()

            }
        }



    }

    interface ResizeExecutorCallback {
        fun onSuccess()
        fun onFail(msg: String?)
    }

    /**
     * Resizes the pictures of infos, each by its quality and format (see ResizeRunnable), into
     * outputDir, several at a time. listener hears each one done, an error, and once all are done
     * the output paths in the order of infos.
     */
    fun resize(infos: List<ResizeMediaInfo>, outputDir: String, listener: BatchResizeListener?) {
        // A new pool is built on each call, but its work queue of 128 is shared by every instance.
        // The pool has no threads beyond the core size, so once the queue is full, execute throws
        // RejectedExecutionException.
        executor = ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE, 30, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory)
        executor.allowCoreThreadTimeOut(true)
        taskCount = AtomicInteger()
        pendingTasks = ArrayList()
        val inputs = infos.map { it.originalPath ?: "" }
        val outputs = ArrayList<String>()
        infos.forEachIndexed { i, info ->
            val extension = if (info.getFormatType() == ResizeMediaInfo.FORMAT_PNG) ".png" else ".jpg"
            // For outputDir "/d", the third item becomes /d/scale_image_2.png if it is FORMAT_PNG;
            // any other format gets .jpg.
            outputs.add(outputDir + File.separator + "scale_image_" + i + extension)
        }
        // One handler is the callback of every runnable and holds both path lists.
        val handler = ResizeCompletionHandler().also {
            it.task = this
            it.listener = listener
            it.inputList = inputs
            it.outputList = outputs
        }
        infos.forEachIndexed { i, info ->
            val runnable = ResizeRunnable().also {
                it.qualityInfo = info
                it.sourcePath = inputs[i]
                it.destPath = outputs[i]
                it.callback = handler
            }
            pendingTasks.add(runnable)
            executor.execute(runnable)
        }
    }

    /**
     * resize must run first, or the lateinit fields throw. remove drops only runnables still in
     * the queue, so running ones finish and still call back.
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
         * With 8 processors this is min(7, 4) = 4. With 2 processors it is min(1, 4) = 1, raised
         * to 2. So pools have 2 to 4 threads.
         */
        private val CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4))
        private val sPoolWorkQueue: BlockingQueue<Runnable> = LinkedBlockingQueue(128)

        private val sThreadFactory: ThreadFactory = object : ThreadFactory {
            private val threadCount = AtomicInteger(1)
            override fun newThread(r: Runnable): Thread {
                // Thread numbers keep rising across every pool, since the counter lives in the
                // companion.
                return Thread(r, "AsyncTask #" + threadCount.getAndIncrement())
            }
        }

        private val TAG = "ResizeImageTask"

        fun getTag(): String {
            return TAG
        }
    }


}
