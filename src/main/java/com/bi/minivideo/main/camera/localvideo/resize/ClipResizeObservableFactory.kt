/*
 * Turns each input video path into a resize Observable. It records a fresh output path from the
 * shared index in outputList and pairs it with the task's quality and a clip info.
 */
package com.bi.minivideo.main.camera.localvideo.resize

import com.bi.minivideo.main.camera.localvideo.multiclip.MultiClipVideoInfo
import io.reactivex.ObservableSource
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref

/**
 * 为每个视频生成输出路径，并创建带剪辑信息的压缩Observable
 */
internal class ClipResizeObservableFactory (
    private val task: ResizeVideoTask,
    private val index: Ref.IntRef,
    private val outputList: ArrayList<String>,
    private val clipList: List<MultiClipVideoInfo>?,
    private val atomicInteger: AtomicInteger
) : Function1<String, ObservableSource<out String>> {
    override fun invoke(it: String): ObservableSource<out String> {
        val outputPath = task.buildOutputPath(index.element++)
        outputList.add(outputPath)
        // The clip is picked by atomicInteger's current value, not by index. A null clipList, or a
        // position past its end, gives null.
        return task.createResizeObservable(it, outputPath, clipList?.getOrNull(atomicInteger.get()), task.resizeQuality)!!
    }
}
