package com.ai.fly.video

import com.ai.fly.base.service.FileUploadService
import io.reactivex.Observable
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis
import upload.UploadResult2
import java.io.File
import java.util.concurrent.ConcurrentHashMap

@ServiceRegister(serviceInterface = VideoService::class)
class VideoServiceImpl : VideoService {

    /** Local path to the url it was uploaded to. */
    private val uploadedUrls = ConcurrentHashMap<String, String>()

    override fun uploadFileWithCache(path: String): Observable<UploadResult2> {
        val cached = uploadedUrls[path]
        if (cached != null) {
            val size = File(path).length()
            return Observable.just(UploadResult2(path, cached, true, size, size))
        }
        return Axis.getService(FileUploadService::class.java)!!.uploadFileWithProgress(path)
            .doOnNext { result ->
                val url = result.url
                if (result.isSuccess && !url.isNullOrEmpty()) uploadedUrls[path] = url
            }
    }
}
