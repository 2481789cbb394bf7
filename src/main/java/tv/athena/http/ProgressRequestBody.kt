package tv.athena.http

import android.util.Log
import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer
import okio.Sink
import tv.athena.http.api.callback.IProgressListener

/**
 * Wraps another body so each chunk written reports cumulative bytes sent; length and type come
 * from the wrapped body unchanged.
 */
class ProgressRequestBody internal constructor(
    private val requestBody: RequestBody,
    val progressListener: IProgressListener?
) : RequestBody() {
    /**
     * 包装出回调上传进度的Sink
     *
     * @return Sink
     */
    private fun createProgressSink(sink: Sink): Sink {
        return object : ForwardingSink(sink) {
            var bytesWritten: Long = 0
            var totalLength: Long = 0

            @Throws(IOException::class)
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)

                // Length is read lazily on first write; if it is 0 it is re-read on every write,
                // and -1 (unknown) is passed to the listener as is.
                if (totalLength == 0L) {
                    totalLength = contentLength()
                    Log.d("ProgressRequestBody", "ProgressRequestBody contentLength : $totalLength")
                }



                // Counted after the delegate write succeeds, so a failed write is never reported
                // as progress.
                bytesWritten += byteCount

                //回调上传接口
                progressListener?.onProgressChange(totalLength, bytesWritten)
            }
        }
    }

    /**
     * 返回真实的文件大小
     *
     * @return 当长度获取失败的时候返回 -1
     */
    override fun contentLength(): Long {
        return requestBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }


    override fun writeTo(sink: BufferedSink) {
        // A new wrapping sink is made on each call, so every write goes to the sink passed in
        // and the byte count starts from zero.
        // 包装
        val progressSink = createProgressSink(sink).buffer()
        requestBody.writeTo(progressSink)
        //必须调用flush，否则最后一部分数据可能不会被写入
        progressSink.flush()
    }
}
