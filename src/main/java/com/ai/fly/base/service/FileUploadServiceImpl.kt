package com.ai.fly.base.service

import android.net.Uri
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.repository.ServiceBackedRepository
import com.dralavo.arch.observable.ObservableAdapter
import com.dralavo.storage.upload.gcs.api.UploadFileApi
import com.dralavo.storage.upload.gcs.call.GcsMultiUploadCall
import com.dralavo.storage.upload.gcs.call.GcsSingleUploadCall
import com.dralavo.storage.upload.gcs.request.GcsUploadRequest
import io.reactivex.Observable
import okhttp3.RequestBody
import q7.ContentTypes
import tv.athena.annotation.ServiceRegister
import upload.UploadResult2
import java.io.File
import java.io.IOException

/**
 * Uploads a file to the app's Cloud Storage bucket with a resumable upload: a POST opens the
 * session, whose URL comes back in its Location header, then GcsSingleUploadCall (or
 * GcsMultiUploadCall, with progress) sends the bytes there. The result's URL is the stored object's.
 * The bucket is a placeholder of the right form and no token is sent: the tree holds no source of
 * upload credentials.
 */
@ServiceRegister(serviceInterface = FileUploadService::class)
class FileUploadServiceImpl : ServiceBackedRepository(), FileUploadService {

    private val api: UploadFileApi by lazy { getRetrofit(ServerApiType.PHP).create(UploadFileApi::class.java) }

    override fun uploadFile(filePath: String): Observable<UploadResult2> =
        openSession(filePath).flatMap { ObservableAdapter.adapt(GcsSingleUploadCall(it, api)) }

    override fun uploadFileWithProgress(filePath: String): Observable<UploadResult2> =
        openSession(filePath).flatMap { ObservableAdapter.adapt(GcsMultiUploadCall(it, api)) }

    private fun openSession(filePath: String): Observable<GcsUploadRequest> {
        val file = File(filePath)
        val name = "android/" + System.currentTimeMillis() + "_" + file.name
        val url = "$STORAGE_HOST/upload/storage/v1/b/$BUCKET/o?uploadType=resumable&name=" + Uri.encode(name)
        return api.getUploadLocation(url, ContentTypes.contentTypeOf(file), file.length().toString(), null,
            "application/json; charset=UTF-8", "0", RequestBody.create(null, ByteArray(0)))
            .map { rsp ->
                val location = rsp.headers().get("Location")
                if (!rsp.isSuccessful || location == null) {
                    throw IOException("no upload session for $filePath, rsp code:${rsp.code()}")
                }
                GcsUploadRequest(location, null, filePath, "$STORAGE_HOST/$BUCKET/$name")
            }
    }

    companion object {
        private const val STORAGE_HOST = "https://storage.googleapis.com"
        private const val BUCKET = "mvmaker-upload"
    }
}
