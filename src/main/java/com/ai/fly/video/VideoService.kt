package com.ai.fly.video

import com.ai.fly.base.wup.VF.PostMomentRsp
import com.dralavo.net.wup.converter.WupResult
import io.reactivex.Observable
import post.VideoPostParams
import upload.UploadResult2

/** The app's video service. */
interface VideoService {
    /**
     * Uploads the file at [path], reporting progress; a file already uploaded in this run gives
     * its url at once.
     */
    fun uploadFileWithCache(path: String): Observable<UploadResult2>

    /**
     * Uploads the video (and its cover) of [params] and posts it as a moment of the signed-in user;
     * [progress] gets the video's upload progress, 0 to 1.
     */
    fun postMoment(params: VideoPostParams, progress: (Float?) -> Unit): Observable<WupResult<PostMomentRsp>>
}
