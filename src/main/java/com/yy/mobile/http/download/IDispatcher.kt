package com.yy.mobile.http.download

import io.reactivex.Observable

/** Runs downloads with a limit on how many run at once. */
interface IDispatcher {

    /** @return false when no live task of [url] was found or it already had [priority] */
    fun changeDownloadTaskPriority(url: String, priority: Int): Boolean

    fun setMaxDownloadCount(mMaxRunningTask: Int)

    /** Emits the progress, then the finished file; disposing it cancels the download. */
    fun download(url: String, savePath: String, priority: Int): Observable<FileInfo>
}
