/*
 * Uploads one local file in a single POST and reports once through a Call2 callback, either
 * success or failure. Progress from the UploadFileRequestBody is only logged, never passed to the
 * caller. The map step converts the HTTP response into a finished UploadResult2, and the kept
 * subscription lets cancel stop the request.
 */
package com.dralavo.storage.upload.gcs.call

import com.dralavo.arch.observable.Call2
import com.dralavo.storage.upload.gcs.api.UploadFileApi
import com.dralavo.storage.upload.gcs.request.GcsUploadRequest
import com.dralavo.storage.upload.gcs.request.UploadFileRequestBody
import io.reactivex.disposables.Disposable
import p7.UploadLog
import upload.UploadResult2
import java.io.File
import q7.ContentTypes

class GcsSingleUploadCall(private val mRequest: GcsUploadRequest,
                     private val mUploadFileApi: UploadFileApi): Call2<UploadResult2> {

    /**
     * Holds the subscription from execute for cancel. It stays null when the API returns no
     * Observable, and in that case the callback is never invoked.
     */
    private var disposable: Disposable? = null

    override fun execute(callback: Call2.Callback<UploadResult2>) {
        val requestBody = UploadFileRequestBody(mRequest.uploadFilePath, object : UploadFileRequestBody.ProgressListener {
            override fun onProgress(uploadFilePath: String, curr: Long, total: Long) {
                UploadLog.debug("GcsFileUpload", "UploadFileCall onProgress, result url:${mRequest.resultUrl()}, curr:$curr, total:$total")
            }

            override fun onError(throwable: Throwable) {
                callback.onFailure(throwable)
                UploadLog.info("GcsFileUpload", "--------- gcsResumeableUpload end onError ---------")
            }
        })
        UploadLog.info("GcsFileUpload", "--------- UploadFileCall gcsResumeableUpload start ---------")
        UploadLog.info("GcsFileUpload", "request url:${mRequest.uploadUrl}")
        // the token itself is a credential, so only its presence is logged
        UploadLog.info("GcsFileUpload", "request token:${if (mRequest.token == null) null else "***"}")
        UploadLog.info("GcsFileUpload", "request uploadFilePath:${mRequest.uploadFilePath}")
        // The file is measured for Content-Length; a missing file gives 0. There is no try/catch
        // here, so synchronous exceptions propagate to the caller of execute.
        disposable = mUploadFileApi.gcsResumeableUpload(mRequest.uploadUrl, ContentTypes.contentTypeOf(File(mRequest.uploadFilePath)), File(mRequest.uploadFilePath).length(), requestBody)
            ?.map {
                UploadLog.debug("GcsFileUpload", "rsp code:${it.code()}")
                // Any 2xx code counts as success; any other code is reported as a failure whose
                // message holds the code and the error body text.
                if (it.isSuccessful) {
                    val fileSize = File(mRequest.uploadFilePath).length()
                    // Current and total are both the file size, marking the upload as complete.
                    val result = UploadResult2(mRequest.uploadFilePath, mRequest.resultUrl(), true, fileSize, fileSize)
                    UploadLog.info("GcsFileUpload", "success, result url:${mRequest.resultUrl()}")
                    UploadLog.info("GcsFileUpload", "--------- UploadFileCall gcsResumeableUpload end success ---------")
                    callback.onSuccess(result)
                } else {
                    callback.onFailure(Exception("rsp code:${it.code()}, msg:${it.errorBody()?.string()}"))
                }
            }?.subscribe({}, { callback.onFailure(it) })
    }

    /**
     * Disposes only a live subscription; a null or already-disposed one is skipped.
     */
    override fun cancel() {
        if (disposable?.isDisposed == false) {
            disposable?.dispose()
        }
    }

}
