/*
 * Relays one image batch's resize events to a ResizeTask and its listener; finishing stores the
 * outputs, flags the images as done and lets the task check whether everything is complete.
 */
package com.bi.minivideo.main.camera.localvideo.resize

class ImageResizeListener : ResizeExecutor.BatchResizeListener {
    lateinit var task: ResizeTask
    var callback: ResizeTask.ResizeTaskListener? = null

    /**
     * Ignores its arguments: the count comes from the task's shared counter and is measured
     * against the task's whole media list.
     */
    override fun onProgress(progress: Int, total: Int) {
        if (callback != null) {
            callback!!.onProgress(
                task.completedCount.incrementAndGet(),
                task.mediaInfoList.size
            )
        }
    }

    override fun onError(error: String?) {
        if (callback != null) callback!!.onError(
            1,
            error
        )
        task.imageResizeTask.cancelPendingTasks()
    }

    override fun onFinish(outputList: List<String>) {
        task.imageResizePaths.addAll(outputList)
        task.imageFinished.set(true)
        task.checkResizeFinsh(callback)
    }
}
