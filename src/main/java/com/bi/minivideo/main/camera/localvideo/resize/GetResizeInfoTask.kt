/*
 * Turns LocalInfo entries into ResizeMediaInfo records that carry the given quality, the original
 * path and a media type: 1 when the entry's type is 1, and 2 for any other type.
 * startGetResizeInfoTask builds the whole list, with clip info, on an IO thread and reports it on
 * the main thread. createObservable and emitResizeInfo build a single record without clip info.
 */
package com.bi.minivideo.main.camera.localvideo.resize

import com.bi.minivideo.main.camera.localvideo.bean.ResizeMediaInfo
import com.bi.minivideo.main.camera.localvideo.multiclip.LocalInfo
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 获取ResizeMediaInfo基础数据
 */
object GetResizeInfoTask {
    fun startGetResizeInfoTask(infoList: List<LocalInfo>, quality: Long, listener: GetResizeInfoListener?) {
        // An empty input is reported as an empty list straight away, on the calling thread, with
        // no scheduler hop.
        if (infoList.isEmpty()) {
            listener?.onResult(arrayListOf())
            return
        }
        Observable.just(infoList).map {
            val list = arrayListOf<ResizeMediaInfo>()
            for (item in it) {
                val info = ResizeMediaInfo(quality)
                if (item.type == 1) {
                    info.mediaType = 1
                } else {
                    info.mediaType = 2
                }
                info.originalPath = item.path
                info.multiClipVideoInfo = item.clipInfo
                list.add(info)
            }
            list
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            listener?.onResult(it)
        }, {
            // A failure while mapping is also reported as an empty list, so the listener sees the
            // same result as for empty input.
            listener?.onResult(arrayListOf())
        })
    }

    fun createObservable(info: LocalInfo, quality: Long): Observable<ResizeMediaInfo> {
        return Observable.create<ResizeMediaInfo> { emitter ->
            emitResizeInfo(quality, info, emitter)
        }
    }

    fun emitResizeInfo(quality: Long, info: LocalInfo, emitter: ObservableEmitter<ResizeMediaInfo>) {
        val mediaInfo = ResizeMediaInfo(quality)
        if (info.type == 1) {
            mediaInfo.mediaType = 1
        } else {
            mediaInfo.mediaType = 2
        }
        mediaInfo.originalPath = info.path
        // Only onNext is called, never onComplete, so the Observable from createObservable stays
        // open after its one item.
        emitter.onNext(mediaInfo)
    }

    interface GetResizeInfoListener {
        fun onResult(list: ArrayList<ResizeMediaInfo>)
    }
}
