/*
 * Maps a LocalInfo to the Observable from GetResizeInfoTask.createObservable at the fixed quality.
 * That Observable emits one record and never completes.
 */
package com.bi.minivideo.main.camera.localvideo.resize

import com.bi.minivideo.main.camera.localvideo.bean.ResizeMediaInfo
import com.bi.minivideo.main.camera.localvideo.multiclip.LocalInfo
import io.reactivex.ObservableSource

/**
 * 为单个LocalInfo创建ResizeMediaInfo的Observable
 */
internal class ResizeInfoObservableFactory (
    private val quality: Long
) : Function1<LocalInfo, ObservableSource<out ResizeMediaInfo>> {
    override fun invoke(it: LocalInfo): ObservableSource<out ResizeMediaInfo> {
        return GetResizeInfoTask.createObservable(it, quality)
    }
}
