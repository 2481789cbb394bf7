/*
 * Wraps the next Retrofit response-body converter so each decode is timed and its outcome is
 * classified and logged. responseBodyConverter joins the base URL with the GET or POST path and
 * returns a converter that calls convertWithMetrics. That method times the delegate's convert,
 * hands the result or the thrown error to safeReport, and rethrows any error. reportResult maps
 * the outcome to a code and message and warns on non-zero codes.
 */
package com.bi.basesdk.http

import android.text.TextUtils
import com.google.gson.JsonParseException
import java.io.IOException
import java.lang.reflect.Type
import app.log2.LogFacade
import model.BaseResponse
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * @Description Retrofit Converter 工厂，用于记录 decode 耗时
 */
object MetricsConverterFactory : Converter.Factory() {

    private const val TAG = "MetricsRetrofitConverter"

    override fun responseBodyConverter(
        type: Type?, annotations: Array<Annotation>?,
        retrofit: Retrofit?
    ): Converter<ResponseBody, *>? {
        // If neither GET nor POST gives a path, this is empty, so the URL is just the base URL.
        val path = findRequestPath(annotations!!)
        // Plain concatenation with no slash handling: a base URL ending in "/" plus "v1/list"
        // gives the two joined directly.
        val url = String.format("%s%s", retrofit!!.baseUrl(), path)
        // nextResponseBodyConverter skips this factory and finds the next one that can handle the
        // type, so the actual decoding stays there.
        val delegate: Converter<ResponseBody, Any> = retrofit.nextResponseBodyConverter(this, type!!, annotations)
        // The URL is built once when the converter is created, not once per response.
        return Converter<ResponseBody, Any?> {
            convertWithMetrics(delegate, url, it)
        }
    }

    @Throws(IOException::class)
    private fun convertWithMetrics(
        delegate: Converter<ResponseBody, Any>,
        url: String, body: ResponseBody,
    ): Any? {
        //过滤错误
        if (body.contentLength() == 0L) {
            // A body that declares length 0 returns null without decoding or reporting; an unknown
            // length (-1) still goes through.
            return null
        }

        // Only the delegate's decode falls inside this wall-clock window.
        val startTime = System.currentTimeMillis()
        try {
            val result: Any? = delegate.convert(body)
            safeReport(url, result, null, body, System.currentTimeMillis() - startTime)
            return result
        } catch (err: Throwable) {
            // The error is reported with a null result and then rethrown unchanged, so the caller
            // still sees the failure.
            safeReport(url, null, err, body, System.currentTimeMillis() - startTime)
            throw err
        }
    }

    /**
     * Returns the first non-empty path among the annotations, or an empty string.
     */
    private fun findRequestPath(annotations: Array<Annotation>): String {
        for (annotation in annotations) {
            val path = getPathFromAnnotation(annotation)
            if (!TextUtils.isEmpty(path)) {
                return path!!
            }
        }
        return ""
    }

    /**
     * Any annotation other than GET or POST is logged at debug level and yields null.
     */
    private fun getPathFromAnnotation(annotation: Annotation?): String? {
        if (annotation == null) return null
        when (annotation) {
            is GET -> return annotation.value
            is POST -> return annotation.value
        }
        LogFacade.debugFormat(TAG, "getRequestPathFromAnnotation Failed %s", annotation)
        return null
    }

    /**
     * 统计解析结果
     */
    private fun reportResult(
        uri: String,
        result: Any?,
        err: Throwable?,
        body: ResponseBody,
        time: Long,
    ) {

        //根据错误码进行上报
        var code: Int
        var msg: String
        //判断属性
        if (err == null) {
            if (result is BaseResponse<*>) {
                code = result.code
                msg = result.msg
            } else if (result != null) {
                code = -9998
                msg = "${result.javaClass}"
            } else {
                code = -9999
                msg = "result is null"
            }
        } else {
            if (err is IOException) {
                code = -9997
                msg = err.javaClass.simpleName + ":" + err.message + ":" + err.cause
            } else if (err is JsonParseException) {
                code = -9996
                msg = err.javaClass.simpleName + ":" + err.message + ":" + err.cause
            } else {
                code = -9995
                msg = err.javaClass.simpleName + ":" + err.message + ":" + err.cause
            }
        }
        // A BaseResponse that carries a non-zero code is warned about here too, not only decode
        // failures.
        if (code != 0) {
            LogFacade.warnFormat(TAG, "converter response Error?? Code: %d  Msg: %s  %s ", code, msg, uri)
        }

        val extra = mapOf(
            "code" to "$code",
            "msg" to "$msg",
            "ContentType" to "${body.contentType()}",
            "time" to "$time"
        )
    }

    /**
     * Catches every Throwable from reporting, so a logging failure never replaces the decoded
     * result or the original error.
     */
    private fun safeReport(
        uri: String,
        result: Any?, err: Throwable?,
        body: ResponseBody, time: Long,
    ) {
        try {
            reportResult(uri, result, err, body, time)
        } catch (e: Throwable) {
            LogFacade.warnFormat(TAG, "Report Error?? %s", e)
        }
    }
}
