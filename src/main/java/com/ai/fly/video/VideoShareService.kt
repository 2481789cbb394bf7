package com.ai.fly.video

import android.util.Pair
import com.yy.mobile.http.download.FileInfo
import io.reactivex.Observable

/** Fetches a moment's video for sharing and saves a video to the gallery. */
interface VideoShareService {
    /** Downloads [url] into the app's cache, reporting progress; a file already fetched is given at once. */
    fun downloadVideo(url: String): Observable<FileInfo>

    /** Copies the video at [filePath] into the gallery (DCIM); gives whether it did and the copy's path. */
    fun saveToDICM(filePath: String): Observable<Pair<Boolean, String>>
}
