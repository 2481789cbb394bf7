package com.ai.fly.video

import io.reactivex.Observable
import upload.UploadResult2

/** The app's video service. */
interface VideoService {
    /**
     * Uploads the file at [path], reporting progress; a file already uploaded in this run gives
     * its url at once.
     */
    fun uploadFileWithCache(path: String): Observable<UploadResult2>
}
