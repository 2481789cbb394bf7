/*
 * Hands the message of a resize failure, which may be null, to the video listener when one is set.
 */
package com.bi.minivideo.main.camera.localvideo.resize

/**
 * 回调视频压缩错误
 */
internal class ResizeErrorForwarder (
    private val task: ResizeVideoTask,
    private val listener: ResizeVideoTask.ResizeVideoListener?
) : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable): Unit {
        listener?.onError(it.message)
    }
}
