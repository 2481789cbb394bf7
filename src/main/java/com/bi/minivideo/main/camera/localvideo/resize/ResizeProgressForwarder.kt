/*
 * Reports a finished-video count to the listener, when one is set, with the size of list as the
 * total.
 */
package com.bi.minivideo.main.camera.localvideo.resize

/**
 * 回调视频压缩进度
 */
internal class ResizeProgressForwarder (
    private val task: ResizeVideoTask,
    private val listener: ResizeVideoTask.ResizeVideoListener?,
    private val list: List<String>
) : Function1<Int, Unit> {
    override fun invoke(it: Int): Unit {
        listener?.onProgress(it, list.size)
    }
}
