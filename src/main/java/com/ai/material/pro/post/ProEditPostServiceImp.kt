/*
 * Uploads an edited material for posting. It first checks that the result video and the skyMedia
 * zip exist, then makes or reuses a JPEG cover. It uploads the video, cover and zip one after
 * another while reporting summed progress, and finally posts the returned URLs with the video's
 * md5 and media info to a server API. The file checks run at call time, but the cover, upload and
 * post steps are chained Observables that run only when the caller subscribes. Failed checks come
 * back as ProMaterialUploadResult values with negative codes.
 */
package com.ai.material.pro.post

import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Pair
import com.ai.fly.base.bean.BasicRestResponse
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.repository.ServiceBackedRepository
import com.ai.fly.utils.VideoMediaHelper
import com.ai.fly.utils.VideoMediaInfo
import com.ai.fly.video.VideoService
import com.ai.material.pro.bean.ProMaterialPostParam
import com.ai.material.pro.post.bean.ProMaterialUploadPendingData
import com.ai.material.pro.post.bean.ProMaterialUploadResult
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil
import com.bi.basesdk.util.FileUtils
import videoframe.VideoFrameUtils
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.UrlStringUtils
import com.dralavo.log.GourdLog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.log2.LogFacade
import upload.UploadResult2
import io.reactivex.functions.Consumer
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis
import java.io.File
import java.io.IOException
import java.util.HashMap

@ServiceRegister(serviceInterface = ProEditPostService::class)
class ProEditPostServiceImp : ServiceBackedRepository(), ProEditPostService {
    private val TAG = "proPostService"
    /**
     * Puts size, duration, width and height as strings into the given map and returns that same
     * map; a null mediaInfo leaves the map unchanged.
     */
    private fun appendVideoMediaInfo(
        map: MutableMap<String, String?>,
        mediaInfo: VideoMediaInfo?
    ): MutableMap<String, String?> {
        if (null != mediaInfo) {
            map["size"] = mediaInfo.size.toString()
            map["duration"] = mediaInfo.duration.toString()
            map["width"] = mediaInfo.width.toString()
            map["height"] = mediaInfo.height.toString()
        }
        return map
    }

    /**
     * Builds a JPEG path in the temp cache dir from the video path; saveCoverImageForVideo skips
     * frame extraction when a file already exists there.
     */
    private fun coverPath(videoPath: String): String {
        return File(
            AppCacheFileUtil.getCacheDir("temp"),
            "cover_pro_" + UrlStringUtils.toFileName(videoPath) + ".jpg"
        ).absolutePath
    }

    /**
     * Gives the Base64 MD5 of the file from the OSS BinaryUtil; on IOException it logs and returns
     * an empty string, so the post still goes ahead with that empty md5.
     */
    private fun getMD5(videoPath: String): String {
        return try {
            BinaryUtil.calculateBase64Md5(videoPath)
        } catch (e: IOException) {
            GourdLog.tag(TAG).error("get oss md5 error", e)
            ""
        }
    }

    private fun printThreadName(addition: String) {
        LogFacade.info(TAG, ": " + addition + ":" + Thread.currentThread().name)
    }

    /**
     * Emits coverDesPath once and completes, either because the file already exists or after a
     * frame is extracted and saved as JPEG at quality 98. A null frame or a failed save ends in
     * onError, sent only while the emitter is not disposed.
     */
    private fun saveCoverImageForVideo(videoPath: String, coverDesPath: String): Observable<String> {
        return Observable.create { emitter ->
            printThreadName("postProEditMaterial 2")
            val coverFile = File(coverDesPath)
            if (coverFile.exists()) {
                emitter.onNext(coverDesPath)
                emitter.onComplete()
            } else {
                val bitmap = VideoFrameUtils.extractFrame(videoPath)
                if (bitmap == null) {
                    if (!emitter.isDisposed) {
                        emitter.onError(Exception("get thumbnail from " + videoPath + " null"))
                    }
                } else {
                    if (FileUtils.saveBitmap(bitmap, coverDesPath, Bitmap.CompressFormat.JPEG, 98)) {
                        emitter.onNext(coverDesPath)
                        emitter.onComplete()
                    } else {
                        if (!emitter.isDisposed()) emitter.onError(Exception("save thumbnail from $videoPath null"))
                    }
                }
            }
        }
    }

    /**
     * An empty path yields one ready UploadResult2 without uploading anything; otherwise the
     * registered VideoService does the upload, and the !! throws if that service is absent.
     */
    private fun uploadFileWithCache(path: String): Observable<UploadResult2>? {
        return if (TextUtils.isEmpty(path)) {
            Observable.just(UploadResult2("", "", false, 0, 1))
        } else {
            Axis.getService(VideoService::class.java)!!.uploadFileWithCache(path)
        }
    }

    /**
     * 上传列表文件
     *
     * @param videoPath    视频路径
     * @param coverPath    封面路径
     * @param resSkyZipPath   skyMedia 资源 路径
     * @return Observable
     */
    private fun uploadResFiles(
        videoPath: String?,
        coverPath: String?,
        resSkyZipPath: String?
    ): Observable<Pair<Array<UploadResult2?>, Float>>? {
        // File.length is 0 for a file that does not exist, so such files add nothing to the total.
        val videoSize = File(videoPath).length()
        val coverSize = File(coverPath).length()
        val resSkyZipSize = File(resSkyZipPath).length()
        val size = videoSize + coverSize + resSkyZipSize
        // 总大小最小为1，避免除以0
        val totalSize = if (size > 0) size else 1
        // Latest result per file, with slot 0 for the video, 1 for the cover and 2 for the zip;
        // each upload's doOnNext overwrites its own slot.
        val results = arrayOfNulls<UploadResult2>(3)

        var video: Observable<UploadResult2>
        var cover: Observable<UploadResult2>
        var resZip: Observable<UploadResult2>
        video = uploadFileWithCache(videoPath!!)!!
            .doOnNext { uploadResult2 -> results[0] = uploadResult2 }
        cover = uploadFileWithCache(coverPath!!)!!
            .doOnNext { uploadResult2 -> results[1] = uploadResult2 }

        resZip = uploadFileWithCache(resSkyZipPath!!)!!
            .doOnNext { uploadResult2 -> results[2] = uploadResult2 }
        // concat runs the uploads one at a time in the order video, cover, zip, and each emission
        // becomes a snapshot of all three slots plus overall progress. For example, with a total
        // of 250, video at 100 uploaded, cover at 20 and zip not started gives (100+20+0)/250 =
        // 0.48. Slots not yet reached stay null.
        val progressResultObservable =
            Observable.concat<UploadResult2>(video, cover, resZip).map {
                val resultVideo =  results[0]
                val resultCover =  results[1]
                val resultResZip =  results[2]
                val videoUploaded = resultVideo?.uploadedSize ?: 0L
                val coverUploaded = resultCover?.uploadedSize ?: 0L
                val resZipUploaded = resultResZip?.uploadedSize ?: 0L
                val cur = (videoUploaded + coverUploaded + resZipUploaded).toFloat() / totalSize
                Pair(arrayOf(resultVideo, resultCover, resultResZip), cur)
            }
        return progressResultObservable
    }


    /**
     * 上传一个件,只包括视频 封面 skyMedia 资源文件
     *
     * @return Observable
     */
    override fun uploadProEditMaterial(
        postParam: ProMaterialPostParam,
        progressListener: Consumer<Float>?
    ): Observable<ProMaterialUploadResult>? {
        // Builds the form fields for postUserMakeEffect; a null minVersion or patternId becomes an
        // empty string, while config and bid are put as they are.
        val params = HashMap<String, String?>()
        params["min_version"] = postParam.minVersion ?: ""
        params["config"] = postParam.config
        params["bi_id"] = postParam.bid
        params["parent_id"] = postParam.patternId ?: ""


        //获取效果视频是否存在
        val resultVideo = if (!TextUtils.isEmpty(postParam.effectResultVideoPath)) {
            File(postParam.effectResultVideoPath!!)
        } else null
        // An empty or missing result video returns code -33 before anything is uploaded.
        if (resultVideo==null||!resultVideo.exists()) {
            return Observable.just(ProMaterialUploadResult(-33, -33, "video path error"))
        }

        //获取skyMedia zip是否存在
        var effectSkyZip: File? = null
        if (!TextUtils.isEmpty(postParam.proMaterialLocalPath)) {
            effectSkyZip = File(postParam.proMaterialLocalPath!!)
        }
        // An empty or missing skyMedia zip returns code -11.
        if (effectSkyZip == null || !effectSkyZip.exists()) {
            return Observable.just(
                ProMaterialUploadResult(
                    -11,
                    -11,
                    "sky media zip path error"
                )
            )
        }

        //获取可能存在的封面，没有就生成
        //生成视频封面图片
        val videoPath = postParam.effectResultVideoPath
        // The given cover is used only if its file exists; otherwise a cache path derived from the
        // video is used, and a frame is extracted there if no file exists yet.
        val coverPath = postParam.proMaterialCoverPath?.takeIf { File(it).exists() }
            ?: coverPath(postParam.effectResultVideoPath!!)
        val saveCoverImageForVideo = saveCoverImageForVideo(videoPath!!, coverPath)
        // Once the cover path is emitted, the three files are uploaded and only the last progress
        // snapshot is passed on.
        val saveCoverForToGenerateStream =
            saveCoverImageForVideo.flatMap<Pair<Array<UploadResult2?>, Float>> { saveCoverResultString: String ->
                LogFacade.info(TAG, "[高级编辑]上传视频 封面 skyMedia Res文件")
                val uploadVideoCoverRes = uploadResFiles(
                    postParam.effectResultVideoPath!!, saveCoverResultString, postParam.proMaterialLocalPath!!
                )
                // Uploads subscribe on io, progress reaches the listener on the main thread, and
                // later steps move back to io. Any upload error is replaced by an error carrying a
                // ProMaterialUploadResult with codes -44.
                uploadVideoCoverRes!!.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { results: Pair<Array<UploadResult2?>, Float> ->
                        progressListener?.accept(results.second)
                    }.observeOn(Schedulers.io()).lastElement().toObservable()
                    .onErrorReturn {
                        // 视频封面文件上传返回失败
                        throw ProMaterialUploadResult(
                            -44,
                            -44
                        )
                    }
            }
        // Reads URLs from the final snapshot for url, cover and video_source (slots 0, 1 and 2),
        // using an empty string for a missing result or URL.
        return saveCoverForToGenerateStream.lastElement().toObservable()
            .flatMap<BasicRestResponse> { results: Pair<Array<UploadResult2?>, Float> ->
                val uploadResults = results.first
                val url = uploadResults?.get(0)?.url ?: ""
                //视频地址
                params["url"] = url

                //视频封面图地址
                val coverUrl = uploadResults?.get(1)?.url ?: ""
                params["cover"] = coverUrl

                //视频skyMedia文件地址
                val skyMediaUrl = uploadResults?.get(2)?.url ?: ""
                params["video_source"] = skyMediaUrl

                //视频 md5
                params["md5"] = getMD5(postParam.effectResultVideoPath!!)

                //视频信息
                val videoInfo = VideoMediaHelper.getVideoInfo(postParam.effectResultVideoPath!!)
                // The md5 and media info are read here, on the io thread, after the uploads finish
                // rather than when uploadProEditMaterial is called.
                appendVideoMediaInfo(params, videoInfo)
                LogFacade.info(TAG, "[高级编辑]postUserMakeEffect")
                // Posts the form through the PHP-type Retrofit client, then keeps only the last
                // response.
                val api = getRetrofit(
                    ServerApiType.PHP
                ).create(ProEditPostApi::class.java)

                api.postUserMakeEffect(params)
            }
            .lastElement().toObservable()
            .map<ProMaterialUploadResult> { imageResponse: BasicRestResponse ->
                LogFacade.info(TAG, "[高级编辑]postUserMakeEffect Result")
                // Any code of 0 or above maps to success 1 and a negative code maps to -1; the
                // server code and message are kept alongside.
                val isSuccess =
                    if (imageResponse.code >= 0) 1 else -1
                ProMaterialUploadResult(isSuccess, imageResponse.code, imageResponse.msg)
            }
    }


    companion object {
        private val postPendingDataMap =
            HashMap<String, ProMaterialUploadPendingData>()
    }
}
