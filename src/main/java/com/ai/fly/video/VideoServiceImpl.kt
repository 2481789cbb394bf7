/*
 * Gives the app's VideoService: moment lists, moment detail, liking, removal and posting go to the
 * WUP server through two Retrofit interfaces, and the app's file uploads go through
 * FileUploadService. Upload results are remembered per local path, so a file uploaded once is not
 * sent again. Posting uploads the video and an optional cover, then sends both urls in one
 * request. Lists go through fetchPage, which uses the cache only for a first page and sends every
 * later page to the network.
 */
package com.ai.fly.video

import android.app.Activity
import android.view.View
import com.ai.fly.base.repository.CacheType
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.repository.ServiceBackedRepository
import com.ai.fly.base.service.FileUploadService
import com.ai.fly.base.wup.VF.FavorMomentListReq
import com.ai.fly.base.wup.VF.FavorMomentListRsp
import com.ai.fly.base.wup.VF.FavorMomentReq
import com.ai.fly.base.wup.VF.FavorMomentRsp
import com.ai.fly.base.wup.VF.CategoryMomentListReq
import com.ai.fly.base.wup.VF.CategoryMomentListRsp
import com.ai.fly.base.wup.VF.MomentDetailReq
import com.ai.fly.base.wup.VF.MomentDetailRsp
import com.ai.fly.base.wup.VF.MomentListReq
import com.ai.fly.base.wup.VF.MomentListRsp
import com.ai.fly.base.wup.VF.PostMomentReq
import com.ai.fly.base.wup.VF.PostMomentRsp
import com.ai.fly.base.wup.VF.RemoveMomentReq
import com.ai.fly.base.wup.VF.RemoveMomentRsp
import com.ai.fly.login.LoginService
import com.dralavo.arch.repository.FetchPolicy
import com.dralavo.net.wup.converter.WupMethod
import com.dralavo.net.wup.converter.WupResult
import com.dralavo.net.wup.converter.WupServer
import com.ai.fly.video.preview.VideoPreviewActivity
import io.reactivex.Observable
import model.VideoListResult
import post.VideoPostParams
import response.NotificationResponse
import retrofit2.http.Body
import retrofit2.http.POST
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis
import upload.UploadResult2
import android.util.Pair
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Registers this class with Axis as the implementation handed out for VideoService.
 */
@ServiceRegister(serviceInterface = VideoService::class)
class VideoServiceImpl : ServiceBackedRepository(), VideoService {

    /**
     * Built on first use; it holds only postMoment, while every other call goes through videoApi.
     */
    private val api: VideoApi by lazy { getRetrofit(ServerApiType.WUP).create(VideoApi::class.java) }

    /** Local path to the url it was uploaded to. */
    private val uploadedUrls = ConcurrentHashMap<String, String>()

    /**
     * Built on first use, like api, from the same WUP Retrofit instance.
     */
    private val videoApi by lazy { getRetrofit(ServerApiType.WUP).create(VideoRetrofitApi::class.java) }

    /**
     * A path already in uploadedUrls gives one finished result with no upload. Otherwise the
     * upload's results pass through unchanged, and its url is stored as they go.
     */
    override fun uploadFileWithCache(path: String): Observable<UploadResult2> {
        val cached = uploadedUrls[path]
        if (cached != null) {
            // Uploaded and total size are both the file's length, so a caller working out progress
            // gets 1, for example 2048 / 2048.
            val size = File(path).length()
            return Observable.just(UploadResult2(path, cached, true, size, size))
        }
        // The `!!` throws if Axis has no FileUploadService registered.
        return Axis.getService(FileUploadService::class.java)!!.uploadFileWithProgress(path)
            .doOnNext { result ->
                val url = result.url
                // Only a successful result with a non-empty url is stored, so a failed upload is
                // tried again next time.
                if (result.isSuccess && !url.isNullOrEmpty()) uploadedUrls[path] = url
            }
    }

    override fun getMomentList(uid: Long, reqType: Int, nextId: Long, onlyNet: Boolean): Observable<NotificationResponse<MomentListRsp>> {
        val req = MomentListReq().also {
            it.lUid = uid
            it.iReqType = reqType
            it.lNextId = nextId
        }
        // For example, uid 7, reqType 1 and nextId 0 with onlyNet false read the cache under
        // "getMomentList_7_1". Any nextId other than 0 goes only to the network.
        return fetchPage(MomentListRsp::class.java, "getMomentList_${uid}_$reqType", nextId, onlyNet) {
            videoApi.getMomentList(req)
        }
    }

    override fun getFavorMomentList(uid: Long, nextId: Long, onlyNet: Boolean): Observable<NotificationResponse<FavorMomentListRsp>> {
        val req = FavorMomentListReq().also {
            it.lUid = uid
            it.lNextId = nextId
        }
        // The cache key depends on the user alone, so all of one user's first favourite pages
        // share one entry.
        return fetchPage(FavorMomentListRsp::class.java, "getFavorMomentList_$uid", nextId, onlyNet) {
            videoApi.getFavorMomentList(req)
        }
    }

    override fun getMomentDetail(momId: Long): Observable<WupResult<MomentDetailRsp>> {
        // Sent straight to the server, with no cache.
        return videoApi.getMomentDetail(MomentDetailReq().also { it.lMomId = momId })
    }

    override fun getVideoListByCategory(nextId: Long, categoryId: Int, onlyNet: Boolean): Observable<NotificationResponse<VideoListResult>> {
        val req = CategoryMomentListReq().also {
            it.iCategoryId = categoryId
            it.lNextId = nextId
        }
        // The key holds only the category, so every first page of one category shares a cache
        // entry.
        return fetchPage(CategoryMomentListRsp::class.java, "getCategoryMomentList_$categoryId", nextId, onlyNet) {
            videoApi.getCategoryMomentList(req)
        }.map { page ->
            val rsp = page.data
            // The page's source and error are carried over. A page with no data keeps null data
            // rather than an empty result.
            NotificationResponse(page.from, rsp?.let {
                // A response with no moment list gives an empty list, so readers never see null
                // here.
                VideoListResult(it.lId, it.lNextId, it.sTitle, it.sDescription, it.vMomWrap ?: arrayListOf())
            }, page.error)
        }
    }

    override fun favorMoment(momId: Long, like: Boolean): Observable<WupResult<FavorMomentRsp>> {
        return videoApi.favorMoment(FavorMomentReq().also {
            it.lMomId = momId
            // The server gets 1 to like and 0 to take the like back.
            it.iOperate = if (like) 1 else 0
        })
    }

    /** Only a first page asked for without [onlyNet] is read from and kept in the cache. */
    private fun <T> fetchPage(type: Class<T>, key: String, nextId: Long, onlyNet: Boolean,
                              net: () -> io.reactivex.Single<T>): Observable<NotificationResponse<T>> {
        // For example, nextId 0 with onlyNet false uses CACHE_NET with a key made from the
        // response type and key. nextId 25 uses ONLY_NET with no key. net() is called once either
        // way, before fetch runs.
        return if (nextId == 0L && !onlyNet) {
            fetch(FetchPolicy.CACHE_NET, getCacheFactory(CacheType.WUP).createCacheKey(type, key), net())
        } else {
            fetch(FetchPolicy.ONLY_NET, null, net())
        }
    }

    override fun removeMoment(momId: Long): Observable<WupResult<RemoveMomentRsp>> {
        // Sent straight to the server, with no cache.
        return videoApi.removeMoment(RemoveMomentReq().also { it.lMomId = momId })
    }

    override fun startVideoPreviewActivity(activity: Activity, coverView: View?, momId: Long, uid: Long,
                                           source: String, enterFrom: String, nextId: Long) {
        // No list is passed, so the preview loads the moment or its list by itself.
        VideoPreviewActivity.start(activity, coverView, momId, uid, source, enterFrom, nextId)
    }

    override fun postMoment(params: VideoPostParams, progress: (Float?) -> Unit): Observable<WupResult<PostMomentRsp>> {
        // A cover path that is empty or points to no file is skipped. The request then goes out
        // with an empty cover url.
        val cover = params.coverPath?.takeIf { it.isNotEmpty() && File(it).exists() }
        // The cover's progress is dropped, so the progress callback follows the video alone.
        val coverUrl = if (cover == null) Observable.just("") else uploadedUrl(cover) {}
        // zipWith waits for both urls, so the post is sent only after both uploads have succeeded.
        return uploadedUrl(params.videoPath, progress).zipWith(coverUrl) { video, coverUrlValue ->
            PostMomentReq().also {
                // Set from the logged-in user as the LoginService reports it at the moment both
                // uploads finish.
                it.tId = Axis.getService(LoginService::class.java)?.getUserId()
                it.sVideoUrl = video
                it.sCoverUrl = coverUrlValue
                // Missing material and text fields are sent as empty strings.
                it.sMaterialId = params.materialId ?: ""
                it.sMaterialName = params.materialName ?: ""
                it.sText = params.text ?: ""
            }
        }.flatMap { api.postMoment(it) }
    }

    /**
     * Uploads the video and then the cover, because concat starts the second upload only after the
     * first completes. Each step emits a copy of both results and the overall fraction done.
     */
    override fun uploadVideoAndCover(videoPath: String?, coverPath: String?): Observable<Pair<Array<UploadResult2>, Float>> {
        val paths = listOf(videoPath ?: "", coverPath ?: "")
        // coerceAtLeast(1) keeps the division defined when both files are empty or missing. For
        // example, 900 plus 100 bytes give a total of 1000.
        val total = paths.sumOf { File(it).length() }.coerceAtLeast(1)
        // Each slot starts at 0 uploaded and is replaced by the latest result for its path.
        val results = paths.map { UploadResult2(it, null, false, 0, File(it).length()) }.toTypedArray()
        // In the example, once the video finishes the fraction is 900 / 1000 = 0.9, and it reaches
        // 1.0 when the cover is done. The array is copied, so an emitted pair is not changed by
        // later results.
        return Observable.concat(paths.mapIndexed { i, path -> uploadFileWithCache(path).doOnNext { results[i] = it } })
            .map { Pair(results.copyOf(), results.sumOf { it.uploadedSize }.toFloat() / total) }
    }

    /** The url the file at [path] is uploaded to, once the upload finished; [progress] gets 0 to 1. */
    private fun uploadedUrl(path: String, progress: (Float?) -> Unit): Observable<String> =
        uploadFileWithCache(path)
            .doOnNext { if (it.total > 0) progress(it.uploadedSize.toFloat() / it.total) }
            .filter { it.isSuccess }
            .take(1)
            .map { it.url ?: "" }

    /** The moments servant. */
    interface VideoApi {
        /**
         * Posts to the "mvui" servant's "postMoment" method over WUP.
         */
        @POST("/")
        @WupServer("mvui")
        @WupMethod("postMoment")
        fun postMoment(@Body req: PostMomentReq): Observable<WupResult<PostMomentRsp>>
    }
}
