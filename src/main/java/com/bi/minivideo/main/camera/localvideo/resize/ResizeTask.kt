/*
 * Splits a media list into pictures (type 1) and videos (type 2). Pictures are resized through a
 * ResizeExecutor and videos through ResizeVideoTask, both started in the same call, and each
 * result path is then written back onto its item. Each side has a finished flag, set at the start
 * when that side is empty, and checkResizeFinsh does nothing until both flags are true. Items of
 * any other type are skipped and keep their resizePath.
 */
package com.bi.minivideo.main.camera.localvideo.resize

import com.bi.minivideo.draft.DraftModel
import com.bi.minivideo.main.camera.localvideo.bean.ResizeMediaInfo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * 压缩任务：汇总图片和视频的压缩结果
 */
class ResizeTask {
    lateinit var videoResizeTask: ResizeVideoTask
    lateinit var imageResizeTask: ResizeExecutor
    lateinit var mediaInfoList: ArrayList<ResizeMediaInfo>
    lateinit var videoResizePaths: ArrayList<String>
    lateinit var imageResizePaths: ArrayList<String>
    lateinit var videoFinished: AtomicBoolean
    lateinit var imageFinished: AtomicBoolean
    lateinit var completedCount: AtomicInteger

    /**
     * Resizes the pictures and videos of list (see ResizeMediaInfo) into the draft folder of this
     * run: the pictures on the image executor, the videos one after another. listener hears the
     * progress of both, an error, and then the list with each item's resizePath (see
     * checkResizeFinsh).
     */
    fun startResize(list: ArrayList<ResizeMediaInfo>, listener: ResizeTaskListener?) {
        mediaInfoList = list
        imageResizePaths = arrayListOf()
        videoResizePaths = arrayListOf()
        completedCount = AtomicInteger()
        val images = list.filter { it.mediaType == 1 }
        val videos = list.filter { it.mediaType == 2 }
        imageFinished = AtomicBoolean(images.isEmpty())
        videoFinished = AtomicBoolean(videos.isEmpty())
        // One timestamp names the picture folder and is also the video task's lastUpdateTime.
        val draftId = System.currentTimeMillis()
        imageResizeTask = ResizeExecutor()
        videoResizeTask = ResizeVideoTask().also {
            it.draft = DraftModel()
            it.lastUpdateTime = draftId
        }
        if (images.isNotEmpty()) {
            val imageListener = ImageResizeListener().also {
                it.task = this
                it.callback = listener
            }
            imageResizeTask.resize(images, DraftModel().getDraftDir(draftId), imageListener)
        }
        if (videos.isNotEmpty()) {
            val outputs = ArrayList<String>()
            videoResizeTask.startResizeWithClip(videos.map { it.originalPath }, videos.map { it.multiClipVideoInfo },
                videos[0].getResizeQuality(), outputs, object : ResizeVideoTask.ResizeVideoListener {
                    override fun onProgress(current: Int, total: Int) {
                        // Each video progress call adds one to the count shared with pictures, out
                        // of the size of the whole list.
                        listener?.onProgress(completedCount.incrementAndGet(), list.size)
                        // Output paths are taken only when current equals total, and their order
                        // must match videos for checkResizeFinsh.
                        if (current == total) {
                            videoResizePaths.addAll(outputs)
                            videoFinished.set(true)
                            checkResizeFinsh(listener)
                        }
                    }

                    override fun onError(error: String?) {
                        // Video errors carry code 2 and leave videoFinished unset.
                        listener?.onError(2, error)
                    }
                })
        }
        // With neither pictures nor videos, both flags start true, so the empty list is reported
        // at once through the schedulers.
        if (images.isEmpty() && videos.isEmpty()) {
            checkResizeFinsh(listener)
        }
    }

    fun checkResizeFinsh(listener: ResizeTaskListener?) {
        if (!videoFinished.get() || !imageFinished.get()) {
            return
        }
        var index = 0
        var videoIndex = 0
        Observable.just(mediaInfoList).map {
            for (info in it) {
                if (info.mediaType == 1) {
                    // For [video, picture, video], the items get videoResizePaths[0],
                    // imageResizePaths[0] and videoResizePaths[1]. Fewer paths than items throws
                    // IndexOutOfBoundsException, which is reported below with a null code.
                    info.resizePath = imageResizePaths[index++]
                } else if (info.mediaType == 2) {
                    info.resizePath = videoResizePaths[videoIndex++]
                }
            }
            it
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            listener?.onFinish(it)
        }, {
            listener?.onError(null, "check resize finish error ${it.message}")
            it.printStackTrace()
        })
    }

    interface ResizeTaskListener {
        fun onProgress(current: Int, total: Int)
        fun onError(code: Int?, message: String?)
        fun onFinish(list: ArrayList<ResizeMediaInfo>)
    }

}
