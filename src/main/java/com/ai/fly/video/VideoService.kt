package com.ai.fly.video

import android.app.Activity
import android.view.View
import com.ai.fly.base.wup.VF.FavorMomentListRsp
import com.ai.fly.base.wup.VF.FavorMomentRsp
import com.ai.fly.base.wup.VF.MomentDetailRsp
import com.ai.fly.base.wup.VF.MomentListRsp
import com.ai.fly.base.wup.VF.PostMomentRsp
import com.ai.fly.base.wup.VF.RemoveMomentRsp
import com.dralavo.net.wup.converter.WupResult
import io.reactivex.Observable
import model.VideoListResult
import post.VideoPostParams
import response.NotificationResponse
import upload.UploadResult2
import android.util.Pair

/** The app's video service. */
interface VideoService {
    /**
     * Uploads the file at [path], reporting progress; a file already uploaded in this run gives
     * its url at once.
     */
    fun uploadFileWithCache(path: String): Observable<UploadResult2>

    /**
     * Uploads the video at [videoPath], then its cover [coverPath]: at each step the two files' last
     * results (video, cover) and the share of their bytes sent, 0 to 1.
     */
    fun uploadVideoAndCover(videoPath: String?, coverPath: String?): Observable<Pair<Array<UploadResult2>, Float>>

    /**
     * One page of the moments of user [uid]: [reqType] 1 the user's posts, 2 the popular ones,
     * 3 those made with customized effects; [nextId] 0 asks for the first page. With [onlyNet]
     * false the first page's cached copy comes first.
     */
    fun getMomentList(uid: Long, reqType: Int, nextId: Long, onlyNet: Boolean): Observable<NotificationResponse<MomentListRsp>>

    /** One page of the moments user [uid] liked, as [getMomentList]. */
    fun getFavorMomentList(uid: Long, nextId: Long, onlyNet: Boolean): Observable<NotificationResponse<FavorMomentListRsp>>

    /** Moment [momId] by its id; a negative code when there is none. */
    fun getMomentDetail(momId: Long): Observable<WupResult<MomentDetailRsp>>

    /** One page of the moments of category [categoryId], from [nextId] (0 the first page), as [getMomentList]. */
    fun getVideoListByCategory(nextId: Long, categoryId: Int, onlyNet: Boolean): Observable<NotificationResponse<VideoListResult>>

    /** Likes ([like] true) or unlikes moment [momId]; code 0 is success. */
    fun favorMoment(momId: Long, like: Boolean): Observable<WupResult<FavorMomentRsp>>

    /** Removes the signed-in user's moment [momId]; code 0 is success. */
    fun removeMoment(momId: Long): Observable<WupResult<RemoveMomentRsp>>

    /**
     * Opens the preview of moment [momId] of user [uid], from [coverView]; [source] and [enterFrom]
     * name the list it was opened from.
     */
    fun startVideoPreviewActivity(activity: Activity, coverView: View?, momId: Long, uid: Long,
                                  source: String, enterFrom: String, nextId: Long)

    /**
     * Uploads the video (and its cover) of [params] and posts it as a moment of the signed-in user;
     * [progress] gets the video's upload progress, 0 to 1.
     */
    fun postMoment(params: VideoPostParams, progress: (Float?) -> Unit): Observable<WupResult<PostMomentRsp>>
}
