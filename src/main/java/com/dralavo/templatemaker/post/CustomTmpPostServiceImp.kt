/*
 * Uploads a background video and a custom template video built on it, then records each with the
 * server; a template whose background has no server id yet is held until that background finishes.
 * postCustomTmp posts a template directly when it carries a background id, and otherwise stores it
 * with its listener in the instance fields and starts postBgVideo for its local background path.
 * postBgVideo reuses or extracts a cover frame, uploads video and cover through VideoService, logs
 * the background with the server, and feeds the held template back through resumePost once an id
 * arrives. Progress and error codes go to the stored PostListener, while per-path state lives in a
 * companion map shared by every instance.
 */
package com.dralavo.templatemaker.post

import android.graphics.Bitmap
import android.util.Pair
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.repository.ServiceBackedRepository
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.base.wup.VF.VideoBase
import com.ai.fly.login.LoginService
import com.ai.fly.utils.VideoMediaHelper
import com.ai.fly.utils.VideoMediaInfo
import com.ai.fly.video.VideoService
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil
import videoframe.VideoFrameUtils
import com.bi.basesdk.util.FileUtils
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.UrlStringUtils
import com.dralavo.log.GourdLog
import upload.UploadResult2 as UploadResult
import com.dralavo.templatemaker.bgcategory.BgVideoApi
import com.dralavo.templatemaker.post.bean.BgVideoPending
import com.dralavo.templatemaker.post.bean.BgVideoPostParam
import com.dralavo.templatemaker.post.bean.BgVideoPostResult
import com.dralavo.templatemaker.post.bean.CustomTmpPostParam
import com.dralavo.templatemaker.post.bean.CustomTmpPostResult
import event.MomentPostEvent
import io.reactivex.functions.Consumer
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.util.HashMap
import org.greenrobot.eventbus.EventBus
import bgmodel.BgVideoLogResult as BgVideoResult
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

@ServiceRegister(serviceInterface = CustomTmpPostService::class)
class CustomTmpPostServiceImp : ServiceBackedRepository(), CustomTmpPostService {

    companion object {
        /**
         * Keyed by local background video path; keeps the cover path, media info, status and
         * server id across calls and across instances.
         */
        private val pendingBgVideos = HashMap<String, BgVideoPending>()
    }

    private val logTag: String = "postService"

    /**
     * Template waiting for a background id: set in postCustomTmp's waiting branch, read by
     * postBgVideo's callbacks, cleared when the effect post gets its reply.
     */
    private var param: CustomTmpPostParam? = null

    /**
     * Assigned only in postCustomTmp's waiting branch, so postBgVideo and resumePost report to the
     * listener of the template most recently held there.
     */
    private var listener: PostListener? = null

    /** Posts a template that waited for its background's id, and tells the listener the result. */
    private fun resumePost(param: CustomTmpPostParam) {
        // Errors reach the listener only when they are CustomTmpPostResult instances, such as the
        // -9 thrown on upload failure; other errors are dropped. If postCustomTmp returns null,
        // nothing is subscribed.
        postCustomTmp(param, listener)?.subscribe({ r -> listener?.onPostResult(r) }, { e -> (e as? CustomTmpPostResult)?.let { r -> listener?.onPostResult(r) } })
    }

    /**
     * Returns null after reporting -1 for an empty path; otherwise returns a chain that emits one
     * result, either at once from the cache or after cover, upload and server logging.
     */
    override fun postBgVideo(bgVideoPostParam: BgVideoPostParam, progressListener: Consumer<Float>?): Observable<BgVideoResult>? {
        if (bgVideoPostParam.videoPath.isNullOrEmpty()) {
            listener?.onPostResult(CustomTmpPostResult(-1))
            return null
        }

       val videoPath = bgVideoPostParam.videoPath ?: return null
        printThreadName("postBgVideo 1")

        // The entry is created before any work starts, so a later postCustomTmp for the same path
        // sees it and does not start a second upload.
        var pending = pendingBgVideos[videoPath]
        if (pending == null) {
            pending = BgVideoPending()
            pendingBgVideos[videoPath] = pending
            GourdLog.d("AAA", "pending 11:${pendingBgVideos.hashCode()}")
        }

        // A status of 7 or more returns code 0 with the stored id and skips uploading.
        if (pending.status >= 7) {
            val result = BgVideoResult()
            result.code = 0
            result.data = BgVideoResult.Data(pending.bgVideoId)
            return Observable.just(result)
        }

        var coverPath = bgVideoPostParam.coverPath

        // Falls back to the cover remembered from an earlier attempt for this path.
        if (coverPath.isNullOrEmpty()) {
            coverPath = pending.coverPath
        }

        // The reuse test checks the file at pending.coverPath but emits coverPath, which is the
        // caller's cover when one was given. Otherwise the cover file is named from the video
        // path, so repeated calls for one video hit the existing-file shortcut in
        // saveCoverImageForVideo.
        val step2Observable = if (!pending.coverPath.isNullOrEmpty() && File(pending.coverPath).exists()) {
            // 使用缓存的封面
            Observable.just(coverPath)
        } else {
            // 将视频某一帧作为封面
            coverPath = File(AppCacheFileUtil.getCacheDir("temp"), "cover_${UrlStringUtils.toFileName(videoPath)}.jpg").absolutePath
            // No scheduler is applied to this observable here, so frame extraction runs on the
            // thread that subscribes.
            saveCoverImageForVideo(videoPath, coverPath)
        }



        val step3Observable: Observable<Pair<Array<UploadResult>, Float>> = step2Observable.flatMap { localCover ->
            // 记录封面
            printThreadName("postBgVideo 3")
            // The cover is stored in the entry only when the emitted path is an existing file,
            // letting a later call skip extraction.
            if (localCover.isNotEmpty() && File(localCover).exists()) {
                pendingBgVideos[videoPath]?.coverPath = localCover
            }

            val step4Observable: Observable<Pair<Array<UploadResult>, Float>> =
                uploadVideoAndCover(videoPath, coverPath)
                    .subscribeOn(Schedulers.io())


            // Each progress value goes to both the per-call consumer and the stored listener;
            // lastElement then keeps only the final pair, whose upload results are read below.
            val step5Observable = step4Observable.doOnNext { result ->
                printThreadName("postBgVideo 5")
                progressListener?.accept(result.second)
                listener?.onBgVideoProgress(result.second)
            }.observeOn(Schedulers.io()).lastElement().toObservable()

            // This handler never returns a value: it reports -3 to the listener and throws
            // BgVideoPostResult(-3), so subscribers receive that instead of the upload error.
            val handlerError = step5Observable.onErrorReturn {
                listener?.onPostResult(CustomTmpPostResult(-3))
                throw BgVideoPostResult(-3)
            }

            handlerError
        }


        return step3Observable.flatMap { uploadResult ->
            printThreadName("postBgVideo 6")
            // Media info is read from the file once per entry and cached there.
            val data = pendingBgVideos[videoPath]
            var info = data?.mediaInfo
            if (info == null) {
                info = VideoMediaHelper.getVideoInfo(videoPath)
                data?.mediaInfo = info
            }

            // With status 7 the stored id is reused and any held template is resumed instead of
            // logging the background again.
            if (data != null && data.status == 7) {
                // 已经上传过
                val result = BgVideoResult()
                result.code = 0
                result.data = BgVideoResult.Data(data.bgVideoId)

                param?.let {
                    it.bgVideoId = pending.bgVideoId
                    resumePost(it)
                }

                return@flatMap Observable.just(result)
            } else {
                val params: MutableMap<String, String> = HashMap()
                // Index 0 of the upload results is the video and index 1 the cover, matching the
                // argument order of uploadVideoAndCover.
                params["url"] = uploadResult.first.get(0).url ?: ""
                params["cover"] = uploadResult.first.get(1).url ?: ""
                params["md5"] = getMD5(videoPath)
                appendVideoMediaInfo(params, info)

                // 提交 post
                val api = getRetrofit(ServerApiType.PHP).create(BgVideoApi::class.java)
                return@flatMap api.logUserBgVideo(params)
                    .doOnNext { result ->
                        val bgVideoId = result?.data?.bgVideoId ?: 0L
                        pending.bgVideoId = bgVideoId
                        printThreadName("postBgVideo 6-1:${pending.bgVideoId}")
                        if (pending.bgVideoId > 0) {
                            param?.let {
                                it.bgVideoId = pending.bgVideoId
                                resumePost(it)
                            }
                        }
                    }
                    .observeOn(Schedulers.io())
                    .lastElement()
                    .toObservable()
                    .onErrorReturn {
                        // Same pattern as the upload step: report -5 to the listener, then throw
                        // it as the error.
                        listener?.onPostResult(CustomTmpPostResult(-5))
                        throw BgVideoPostResult(-5)
                    }
            }
        }
    }

    override fun postCustomTmp(customEffectParam: CustomTmpPostParam, listener: PostListener?): Observable<CustomTmpPostResult>? {
        if (customEffectParam.bgVideoId > 0) {
            val customEffectUri = customEffectParam.effectResultVideoPath
            if (customEffectUri != null) {
                // Cover file lives in the temp cache dir and is named after the effect video's
                // path.
                val coverPath = File(AppCacheFileUtil.getCacheDir("temp"), "cover_${UrlStringUtils.toFileName(customEffectUri)}.jpg").absolutePath
                return saveCoverImageForVideo(customEffectUri, coverPath)
                    .flatMap { savedCoverPath ->
                        return@flatMap uploadVideoAndCover(customEffectUri, savedCoverPath)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext {result ->
                                printThreadName("postBgVideo 9:${result.second}")
                                // Progress arrives on the main thread because of the preceding
                                // observeOn; the chain then moves back to io.
                                listener?.onCustomTmpProgress(result.second)
                            }
                            .observeOn(Schedulers.io())
                            .lastElement()
                            .toObservable()
                            .onErrorReturn {
                                // Throwing CustomTmpPostResult(-9) lets resumePost's error handler
                                // forward it to the listener.
                                throw CustomTmpPostResult(-9)
                            }.flatMap { uploadResult ->
                                printThreadName("postBgVideo 10")
                                val params: MutableMap<String, String> = HashMap()
                                val md5 = getMD5(customEffectUri)
                                params["md5"] = md5
                                params["config"] = customEffectParam.config ?: ""
                                params["min_version"] = customEffectParam.minVersion.toString()
                                params["bg_vid"] = customEffectParam.bgVideoId.toString()

                                val url = uploadResult.first.get(0).url ?: ""
                                val cover = uploadResult.first.get(1).url ?: ""
                                params["url"] = url
                                params["cover"] = cover

                                val videoMediaInfo = VideoMediaHelper.getVideoInfo(customEffectUri)
                                appendVideoMediaInfo(params, videoMediaInfo)

                                // 提交 特效
                                val api = getRetrofit(ServerApiType.PHP).create(BgVideoApi::class.java)
                                api.postUserMakeEffect(params)
                                    .doOnNext {
                                        printThreadName("postBgVideo 11")
                                        // Clearing param stops a later background completion from
                                        // resubmitting this template.
                                        param = null
                                    }
                                    .lastElement()
                                    .toObservable()
                                    .map { result ->
                                        val code = if (result.code >= 0) 1 else -11
                                        val wrap = if (result.code >= 0) {
                                            val momentWrap = MomentWrap()
                                            momentWrap.iWrapType = 0
                                            momentWrap.lMomId = result.data?.id ?: 0
                                            momentWrap.lUid = Axis.getService(LoginService::class.java)?.uid ?: 0
                                            val baseVideo = VideoBase()
                                            baseVideo.sVideoUrl = uploadResult.first.get(0).url
                                            baseVideo.sCoverUrl = uploadResult.first.get(1).url
                                            baseVideo.iWidth = videoMediaInfo?.width ?: 0
                                            baseVideo.iHeight = videoMediaInfo?.height ?: 0
                                            baseVideo.sMD5 = md5
                                            baseVideo.lSize = videoMediaInfo?.size ?: 0L
                                            momentWrap.tVideo = baseVideo
                                            // Only a successful post broadcasts a MomentPostEvent
                                            // on the default EventBus, carrying the uploaded URLs,
                                            // dimensions, size and md5.
                                            EventBus.getDefault().post(MomentPostEvent(momentWrap))
                                            momentWrap
                                        } else {
                                            null
                                        }

                                        return@map CustomTmpPostResult(code, result.code, result.msg, momentWrap = wrap)
                                    }
                            }
                    }
            }
            // With no effect video path nothing is uploaded and the caller gets null.
            return null
        } else {
            // A missing local path is looked up under an empty key.
            val videoPath = customEffectParam.bgVideoLocalPath ?: ""
            GourdLog.d("AAA", "pending 22:${pendingBgVideos.hashCode()}")
            val data = pendingBgVideos[videoPath]
            // When the background here already has status 7, its id is copied onto the param and
            // the call recurses into the upload branch.
            if (data != null && data.status == 7) {
                // 直接提交到服务器
                customEffectParam.bgVideoId = data.bgVideoId
                customEffectParam.bgVideoLocalPath = ""
                return postCustomTmp(customEffectParam, listener)
            } else {
                // 提交背景
                param = customEffectParam
                this.listener = listener
                // An upload starts only when no entry exists for the path; otherwise the running
                // postBgVideo chain picks up param when its id arrives. Both handlers are empty,
                // so outcomes reach the listener only through the codes postBgVideo reports
                // itself.
                if (pendingBgVideos[videoPath] == null) {
                    postBgVideo(BgVideoPostParam(videoPath), null)?.subscribe({}, {})
                }

                // Code 2 tells the caller the template is held; the real outcome arrives later
                // through the listener via resumePost.
                return Observable.just(CustomTmpPostResult(2, -1, "wait bg video id"))
            }
        }
    }

    /**
     * 计算视频MD5
     */
    private fun getMD5(videoPath: String): String {
        // Base64 MD5 of the file as computed by the OSS SDK; on IOException it logs and returns an
        // empty string, which is then sent as the md5 parameter.
        return try {
            BinaryUtil.calculateBase64Md5(videoPath)
        } catch (e: IOException) {
            GourdLog.tag(logTag).e("get oss md5 error", e)
            ""
        }
    }

    private fun appendVideoMediaInfo(params: MutableMap<String, String>, videoMediaInfo: VideoMediaInfo?): Map<String, String> {
        // The four fields are added only when media info is available; the map is changed in place
        // and also returned.
        if (videoMediaInfo != null) {
            params["size"] = videoMediaInfo.size.toString()
            params["duration"] = videoMediaInfo.duration.toString()
            params["width"] = videoMediaInfo.width.toString()
            params["height"] = videoMediaInfo.height.toString()
        }
        return params
    }

    private fun printThreadName(tag: String) {
        GourdLog.d("$logTag: $tag:${Thread.currentThread().name}")
    }

    private fun saveCoverImageForVideo(videoPath: String, coverFilePath: String): Observable<String> {
        return Observable.create(ObservableOnSubscribe<String> { emitter ->
            printThreadName("postBgVideo 2")

            // An existing cover file is emitted as is, without extracting a frame again.
            if (File(coverFilePath).exists()) {
                emitter.onNext(coverFilePath)
                emitter.onComplete()
                return@ObservableOnSubscribe
            }

            // 保存第一帧图片
            val bitmap = VideoFrameUtils.extractFrame(videoPath)
            if (bitmap != null) {
                // JPEG at quality 98; errors are emitted only while the emitter is not disposed.
                if (FileUtils.saveBitmap(bitmap, coverFilePath, Bitmap.CompressFormat.JPEG, 98)) {
                    emitter.onNext(coverFilePath)
                    emitter.onComplete()
                } else {
                    if (!emitter.isDisposed) {
                        emitter.onError(Exception("save thumbnail from $videoPath null"))
                    }
                }
            } else {
                if (!emitter.isDisposed) {
                    emitter.onError(Exception("get thumbnail from $videoPath null"))
                }
            }
        })
    }


    private fun uploadVideoAndCover(videoPath: String?, coverPath: String?): Observable<Pair<Array<UploadResult>, Float>> {
        printThreadName("postBgVideo 4")
        // The !! throws NullPointerException when Axis has no VideoService registered. The result
        // emits pairs of upload results and a progress value.
        val videoService = Axis.getService(VideoService::class.java)!!
        return videoService.uploadVideoAndCover(videoPath, coverPath)
    }

}
