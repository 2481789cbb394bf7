/*
 * Uploads one local file in a single POST to the request's upload URL and streams the outcome to
 * an ObservableCall observer. An UploadFileRequestBody wraps the file, and its listener turns each
 * progress report into an unfinished UploadResult2. The Retrofit Observable's map step turns the
 * HTTP response into either a finished result followed by completion, or an error. The
 * subscription is kept so that cancel can stop it.
 */
package com.dralavo.storage.upload.gcs.call

import android.util.Log
import com.dralavo.arch.observable.ObservableCall
import com.dralavo.storage.upload.gcs.api.UploadFileApi
import com.dralavo.storage.upload.gcs.request.GcsUploadRequest
import com.dralavo.storage.upload.gcs.request.UploadFileRequestBody
import io.reactivex.disposables.Disposable
import p7.UploadLog
import upload.UploadResult2
import java.io.File
import q7.ContentTypes

class GcsMultiUploadCall(private val mRequest: GcsUploadRequest,
                         private val mUploadFileApi: UploadFileApi): ObservableCall<UploadResult2> {

    /**
     * Set by execute and read by cancel. It stays null if the API returns no Observable, and a
     * second execute replaces the earlier handle.
     */
    private var disposable: Disposable? = null

    override fun execute(callback: ObservableCall.Observer2<UploadResult2>) {
        val requestBody = UploadFileRequestBody(mRequest.uploadFilePath, object: UploadFileRequestBody.ProgressListener {
            override fun onProgress(uploadFilePath: String, curr: Long, total: Long) {
                // Progress results carry done = false and the byte counts reported by the body.
                val progress = UploadResult2(uploadFilePath, mRequest.resultUrl(),  false, curr, total)
                UploadLog.debug("GcsFileUpload", "UploadFileMultiCall onProgress, result url:${mRequest.resultUrl()}, curr:$curr, total:$total")
                callback.onNext(progress)
            }

            override fun onError(throwable: Throwable) {
                callback.onError(throwable)
                UploadLog.info("GcsFileUpload", "--------- gcsResumeableUpload end onError ---------")
            }
        })
        UploadLog.info("GcsFileUpload", "--------- UploadFileMultiCall gcsResumeableUpload start ---------")
        UploadLog.info("GcsFileUpload", "request url:${mRequest.uploadUrl}")
        // the token itself is a credential, so only its presence is logged
        UploadLog.info("GcsFileUpload", "request token:${if (mRequest.token == null) null else "***"}")
        UploadLog.info("GcsFileUpload", "request uploadFilePath:${mRequest.uploadFilePath}")
        try {
            // The Content-Length comes from File.length(), which is 0 for a missing file. If the
            // API returns null, nothing is subscribed and the observer never hears back.
            disposable = mUploadFileApi.gcsResumeableUpload(mRequest.uploadUrl, ContentTypes.contentTypeOf(File(mRequest.uploadFilePath)), File(mRequest.uploadFilePath).length(), requestBody)
                    ?.map {
                        UploadLog.debug("GcsFileUpload", "rsp code:${it.code()}")
                        // isSuccessful means a 2xx code, so a 404, for example, takes the else
                        // branch.
                        if (it.isSuccessful) {
                            // The final result reports the full size as both current and total,
                            // e.g. 5000/5000, so it reads as complete.
                            val fileSize = File(mRequest.uploadFilePath).length()
                            val result = UploadResult2(mRequest.uploadFilePath, mRequest.resultUrl(), true, fileSize, fileSize)
                            UploadLog.info("GcsFileUpload", "success, result url:${mRequest.resultUrl()}")
                            UploadLog.info("GcsFileUpload", "--------- UploadFileMultiCall gcsResumeableUpload end success ---------")
                            callback.onNext(result)
                            callback.onComplete()
                        } else {
                            // This error is delivered from inside map, so the subscribe error
                            // handler below is not involved.
                            callback.onError(Exception("rsp code:${it.code()}, msg:${it.errorBody()?.string()}"))
                        }
                    }?.subscribe({ }, { throwable ->
                        callback.onError(throwable)
                        // Receives request failures and any exception thrown inside map, including
                        // ones raised by the observer's own callbacks.
                        UploadLog.info("GcsFileUpload", "--------- UploadFileMultiCall gcsResumeableUpload end onError ---------")
                    })
        } catch (e: Exception) {
            // Only synchronous exceptions from building or subscribing reach here; they are logged
            // and the observer is not notified.
            e.printStackTrace()
            Log.e("GcsFileUpload", "UploadFileMultiCall:$e")
        }
    }

    override fun cancel() {
        // The null-safe comparison makes this a no-op when nothing was subscribed or the
        // subscription was already disposed.
        if (disposable?.isDisposed == false) {
            disposable?.dispose()
        }
    }

}
