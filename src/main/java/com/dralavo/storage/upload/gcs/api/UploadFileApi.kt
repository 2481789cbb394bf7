/*
 * Declares the Retrofit calls for a GCS-style resumable upload. Each call posts to a full URL
 * supplied at call time and emits the raw HTTP response in an RxJava Observable, so callers must
 * check the status code themselves.
 */
package com.dralavo.storage.upload.gcs.api

import androidx.annotation.Keep
import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

@Keep
interface UploadFileApi {

    /**
     * Starts an upload session. The X-Upload headers describe the file that will follow, while
     * Content-Type and Content-Length describe this request's own body; Retrofit leaves out any
     * header whose value is null.
     */
    @POST
    fun getUploadLocation(
        @Url url: String?,
        @Header("X-Upload-Content-Type") xUploadType: String?,
        @Header("X-Upload-Content-Length") xUploadLen: String?,
        @Header("Authorization") token: String?,
        @Header("Content-Type") contentType: String?,
        @Header("Content-Length") contentLen: String?,
        @Body body: RequestBody?
    ): Observable<Response<ResponseBody>>

    /**
     * 文件断点续传
     */
    @POST
    fun gcsResumeableUpload(
        @Url url: String?,
        @Header("Content-Type") contentType: String?,
        @Header("Content-Length") len: Long,
        @Body body: RequestBody?): Observable<Response<ResponseBody>>?
}
