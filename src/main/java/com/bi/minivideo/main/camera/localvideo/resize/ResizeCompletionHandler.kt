/*
 * Turns per-item resize results from a ResizeExecutor into batch events, posted on the main
 * thread. Each success bumps the executor's shared taskCount and reports progress; a failure
 * reports the error and cancels the executor's pending tasks.
 */
package com.bi.minivideo.main.camera.localvideo.resize

import com.ycloud.toolbox.log.YLog
import com.yy.mobile.util.taskexecutor.YYTaskExecutor

class ResizeCompletionHandler : ResizeExecutor.ResizeExecutorCallback {
    lateinit var task: ResizeExecutor
    var listener: ResizeExecutor.BatchResizeListener? = null
    lateinit var inputList: List<String>
    lateinit var outputList: ArrayList<String>

    override fun onSuccess() {
        YYTaskExecutor.postToMainThread {
            val finishCount = task.taskCount.incrementAndGet()
            if (listener != null) listener!!.onProgress(finishCount, inputList.size)
            // With three inputs, the third success makes the count 3 and hands outputList over.
            if (finishCount == inputList.size && listener != null) {
                listener!!.onFinish(outputList)
            }
        }
    }

    override fun onFail(error: String?) {
        YYTaskExecutor.postToMainThread {
            if (listener != null) listener!!.onError(error)
            YLog.v(ResizeExecutor.getTag(), "error = $error")
            task.cancelPendingTasks()
        }
    }
}
