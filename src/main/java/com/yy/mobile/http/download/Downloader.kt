/*
 * Downloads one URL to a file through an RxJava emitter, resuming a "_tmp" file beside the target
 * with an HTTP Range request and renaming it onto the target once complete. download() runs a
 * blocking OkHttp call, then either accepts an existing file whose MD5 matches the response header
 * or streams the body into the temp file, checks its size and publishes the result. Failures go
 * through processException, which calls download() again up to three times with longer timeouts
 * unless the emitter was disposed or cancelInside() was called. The emitter's cancellable and
 * cancelInside() both cancel the stored Call, so a blocked read fails out of download().
 */
package com.yy.mobile.http.download

import com.yy.mobile.http.MetricsUtils
import com.yy.mobile.http.OkhttpClientMgr
import com.yy.mobile.util.FileUtil
import com.yy.mobile.util.MD5Utils
import io.reactivex.ObservableEmitter
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import app.log2.LogFacade
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Request
import okhttp3.Response
import okio.BufferedSink
import okio.appendingSink
import okio.buffer
import okio.sink

class Downloader(val url: String, savePath: String, private val mEmitter: ObservableEmitter<FileInfo>, var priority: Int) : Comparable<Downloader> {
    val saveFile: File
    private val mCurDownloadSerialNo: Int
    private var mCall: Call? = null
    var cancelInside = false
    private val mMaxRetryCount = 3
    private var mCurrentRetryCount = 0
    private val mTmpSaveFile: File
    private var mIsCompleted = false
    init {
        saveFile = File(savePath)
        // Each Downloader takes the next number of one process-wide counter, which is used in logs
        // and as the tie-breaker in compareTo.
        mCurDownloadSerialNo = DOWNLOADER_SERIAL_INCREMENT.incrementAndGet()
        if (!saveFile.parentFile.exists()) {
            saveFile.parentFile.mkdirs()
        }
        // Kept beside the target so the final renameTo stays in one directory.
        mTmpSaveFile = File(saveFile.parentFile, saveFile.name + "_tmp")
        // Disposing the emitter cancels the running call only while the download is unfinished.
        mEmitter.setCancellable {
            if (!mIsCompleted) {
                // 仅在完成前，设置Cancel才做处理
                mCall?.cancel()
            }

            LogFacade.info(TAG, "Emitter Canceled? " + mEmitter.isDisposed + " Completed? " + mIsCompleted)
        }

        LogFacade.infoFormat(TAG, "Add Downloader SerialNo %s url %s , File: %s ", mCurDownloadSerialNo, url, saveFile.name)
    }
    /**
     * 15, 20, 25 and 30 seconds for retry counts 0 to 3, used for both connect and read.
     */
    private val timeout: Long
        get() = 15L + mCurrentRetryCount * 5

    private fun buildRequest(file: File, urlParam: String): Request {
        val builder = Request.Builder().url(urlParam)
        // A non-empty temp file makes this a resume: with 4096 bytes on disk the header is
        // "bytes=4096-", and the cache is bypassed so the server sees the Range.
        if (file.exists() && file.length() > 0) {
            val range = String.format("bytes=%s-", file.length())
            builder.header("Range", range)
            LogFacade.infoFormat(TAG, "URL: %s Save File Exist: Range: %s", urlParam, file.length())
            builder.cacheControl(CacheControl.FORCE_NETWORK)//续传请求强制走网络
        }
        return builder.build()
    }

    @Throws(DownloadException::class)
    private fun checkDownloadCanceled() {
        // Separate exceptions let processException tell an outside disposal from cancelInside().
        if (mEmitter.isDisposed) {
            LogFacade.info(TAG, "Download url:" + url + " Canceled, Skip throw Exception")
            throw DownloadException.cancelException()
        }
        if (cancelInside) {
            LogFacade.info(TAG, "Download url:" + url + " Canceled Inside, Skip throw Exception")
            throw DownloadException.cancelInsideException()
        }
    }

    private fun checkDownloadedFileValid(response: Response): Boolean {
        if (!saveFile.exists()) {
            return false
        }

        // Without a content-md5 header the body is always downloaded; the header is compared with
        // the Base64 MD5 of the final file, not the temp file.
        val md5 = response.header("content-md5", "")
        if (md5 == "") {
            return false
        }
        val fileMd5 = MD5Utils.getFileMD5Base64String(saveFile)
        return md5 == fileMd5
    }

    @Throws(DownloadException::class)
    private fun checkFileSizeValid(response: Response, expectTotalSize: Long) {
        // A 206 body must cover exactly the missing bytes: with 4096 bytes saved and a 6000-byte
        // body, Content-Range must end in /10096. On mismatch the temp file is deleted so a later
        // attempt starts from zero.
        if (response.code() == HTTP_CODE_PARTIAL) {
            if (expectTotalSize != (response.body()?.contentLength() ?: 0) + mTmpSaveFile.length()) {
                LogFacade.debugDefault(TAG, "checkFileSizeValid URL: mUrl Response Size Error! url:" + url + " fileSize: " + expectTotalSize)
                mTmpSaveFile.delete()
                response.body()?.close()
                throw DownloadException.responseSizeInvalid(
                        "checkFileSizeValid File Size Invalid! url:" + url + " File:" + mTmpSaveFile.name)
            }
        }
    }

    @Throws(IOException::class)
    private fun copyStream(emitter: ObservableEmitter<FileInfo>, response: Response, totalLen: Long) {
        var sink: BufferedSink? = null
        var progressSource: ProgressSource? = null
        try {
            // A 206 appends to the saved bytes; any other code opens the temp file for overwrite,
            // truncating it, so startPoint is 0.
            sink = if (response.code() == HTTP_CODE_PARTIAL) {//续传，追加
                mTmpSaveFile.appendingSink().buffer()
            } else {
                mTmpSaveFile.sink().buffer()
            }
            val startPoint = mTmpSaveFile.length()
            progressSource = ProgressSource(emitter, startPoint, totalLen, response.body()!!.source())

            sink!!.writeAll(progressSource)
            sink.flush()

        } finally {
            // Runs even when writeAll throws, so the file and the response are released on every
            // path.
            sink?.close()
            progressSource?.close()
            response.close()
        }
    }

    private fun getTotalSize(response: Response): Long {
        // Any code other than 206 or 200 gives -1, as can an unknown Content-Length, and -1 turns
        // off the length check in notifyDownloadResult.
        if (response.code() == HTTP_CODE_PARTIAL) {
            return parseContentRange(response)
        } else if (response.code() == HTTP_CODE_OK) {
            return response.body()!!.contentLength()
        }
        return -1
    }

    private fun notifyDownloadResult(emitter: ObservableEmitter<FileInfo>, fileSize: Long, url: String) {
        if (emitter.isDisposed) {
            LogFacade.info(TAG, "Had been Cancel! Skip notify Result!")
            return
        }
        if (fileSize != -1L && mTmpSaveFile.length() != fileSize) {
            emitter.onError(IOException("Something Error?? File Not Completed?"))
        } else {
            if (saveFile.exists()) {
                saveFile.delete()
            }
            if (mTmpSaveFile.renameTo(saveFile)) {
                emitter.onNext(FileInfo(saveFile, 100, true, url))
                // Set before onComplete because completing disposes the emitter and runs the
                // cancellable, which then leaves the finished call alone.
                mIsCompleted = true
                emitter.onComplete()
            } else {
                emitter.onError(IOException("Rename Failed!:" + saveFile.name))
            }
        }
    }

    private fun parseContentRange(response: Response): Long {
        val contentRange = response.header("Content-Range")
        try {
            // "bytes 0-99/1000" yields 1000; a total such as "*" or one beyond Int range throws
            // inside the try and gives -1.
            val total = contentRange?.substring(contentRange.indexOf("/") + 1)
            if (total != null) {
                return total.toInt().toLong()
            }
        } catch (e: Exception) {
        }
        return -1
    }

    private fun processException(e: Throwable, startTime: Long) {
        LogFacade.debugDefault(TAG, "Download Error? SerialNo:" + mCurDownloadSerialNo + " " + e)
        var realException = DownloadException.transformException(e)
        // Cancellation is tested before the retry branch, so a cancelled download is never
        // restarted and emits no onError.
        if (mEmitter.isDisposed) {
            LogFacade.info(TAG, "Download url:" + url + " Canceled, Skip throw Exception")
            realException = DownloadException.cancelException()
        } else if (cancelInside) {
            realException = DownloadException.cancelInsideException()
            LogFacade.info(TAG, "Download url:" + url + " Canceled Inside, Skip throw Exception")
        } else if (realException.needRetry() && mCurrentRetryCount < mMaxRetryCount) {
            LogFacade.info(TAG, "Download Error url:" + url + ", Error: " + e.message + ", mCurrentRetryCount" + mCurrentRetryCount)
            ++mCurrentRetryCount
            // Retries call download() again on the same thread, for at most four attempts in all;
            // returning here leaves the report to the last attempt.
            download()
            return
        } else {
            LogFacade.debugDefault(TAG, "Download failed url:" + url + ", , Error:" + e.message)
            if (!isCanceled()) {
                mEmitter.onError(realException)
            }
        }
        reportResultCode(MetricsUtils.getUrlPrefix(url), realException.code, System.currentTimeMillis() - startTime)
    }

    private fun reportResultCode(urlPrefix: String, code: Int, useTime: Long) {
        LogFacade.debugFormat(TAG, "Http: %s Code: %s Spend: %s", urlPrefix, code, useTime)
    }

    fun cancelInside() {
        cancelInside = true;
        // Cancelling makes a blocked execute or body read throw, and with the flag already set
        // processException treats it as a cancel.
        mCall?.cancel()
        LogFacade.info(TAG, "Downloader Canceled Inside SerialNo " + mCurDownloadSerialNo)
    }

    fun download() {
        if (isCanceled()) {
            return
        }
        val startTime = System.currentTimeMillis()
        var fileSize = 0L
        var response: Response? = null
        // Every attempt, retries included, starts by emitting a 0% item with no file.
        mEmitter.onNext(FileInfo(null, 0, false, url))
        val client = OkhttpClientMgr.getIns().getOkHttpClient(5)
                .newBuilder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .build()
        mCall = client.newCall(buildRequest(mTmpSaveFile, url))
        try {
            response = mCall!!.execute()
            LogFacade.debug(TAG, "Download response Code:" + response.code()
                    + ", url:" + url
                    + ", response spent time millisecond:"
                    + (System.currentTimeMillis() - startTime))
            checkDownloadCanceled()
            if (!response.isSuccessful) {
                LogFacade.debugDefault(TAG, "response.code = " + response.code())
                // 416 means the saved offset cannot be served, so the temp file is dropped and a
                // later attempt asks for the whole file.
                if (response.code() == HTTP_CODE_RANGE_INVALID) {
                    mTmpSaveFile.delete()
                }
                throw DownloadException.httpCodeException(response.code())
            }
            // A matching MD5 completes without reading the body.
            if (checkDownloadedFileValid(response)) {
                LogFacade.info(TAG, "Downloaded File existed, dont need re download")
                mEmitter.onNext(FileInfo(saveFile, 100, true, url))
                mEmitter.onComplete()
            } else {
                fileSize = getTotalSize(response)
                checkFileSizeValid(response, fileSize)
                copyStream(mEmitter, response, fileSize)
                notifyDownloadResult(mEmitter, fileSize, url)
            }
            val totalTimeMills = System.currentTimeMillis() - startTime
            reportResultCode(MetricsUtils.getUrlPrefix(url), 0, totalTimeMills)
            LogFacade.info(TAG, "Download Success url:" + url
                    + ", fileSize:" + fileSize
                    + ", Total time:" + totalTimeMills
                    + ", speed:" + fileSize / totalTimeMills + " kb/s")
        } catch (e: Throwable) {
            processException(e, startTime)
        } finally {
            // Closes the body on every path, including the MD5 shortcut and errors before
            // copyStream.
            FileUtil.safeClose(response?.body())
        }
    }

    fun isCanceled(): Boolean {
        return this.mEmitter.isDisposed || cancelInside
    }

    override fun toString(): String {
        return "Downloader: SerialNo:$mCurDownloadSerialNo Priority:$priority Url:$url SavePath:$saveFile"
    }

    override fun compareTo(other: Downloader): Int {
        return if (priority == other.priority) {
            // Equal priorities put the newer downloader first: serials 5 and 7 give 7 - 5 = 2, so
            // 5 sorts after 7.
            other.mCurDownloadSerialNo - mCurDownloadSerialNo
        } else {
            priority - other.priority
        }
    }

    companion object {
        private val TAG = "Downloader"
        private val DOWNLOADER_SERIAL_INCREMENT = AtomicInteger()
        private const val HTTP_CODE_PARTIAL = 206
        private const val HTTP_CODE_RANGE_INVALID = 416
        private const val HTTP_CODE_OK = 200
    }
}
