/*
 * Turns RequestImpl objects into OkHttp calls and delivers their results to an ICallback.
 * setHttpService must run first: it stores the HttpService and builds the shared mOkHttpClient,
 * and both lateinit fields throw if they are read before then. enqueue runs the request
 * interceptors, newCall builds the request from headers and a body chosen by createRequestBody,
 * and the call is enqueued with an HttpCallback. That callback turns the OkHttp result into a
 * ResponseImpl and runs the response interceptors, which get the time elapsed since
 * runRequestInterceptors recorded the start.
 */
package tv.athena.http

import android.util.Log
import interceptor.CacheMaxAgeInterceptor
import interceptor.CacheMaxStaleInterceptor
import interceptor.DnsAdapter
import app.http.interceptor.RetryInterceptor
import app.log2.LogFacade
import com.yy.mobile.http.HostInterceptor
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import okio.ByteString
import org.json.JSONArray
import org.json.JSONObject
import tv.athena.http.api.callback.ICallback
import tv.athena.http.exception.HttpException
import tv.athena.util.RuntimeInfo
import tv.athena.util.StorageUtils

/**
 * Description : okHttp管理类
 */


object HttpManager {
    /**
     * Fallback type for string bodies that are not JSON when the request has no Content-Type
     * header.
     */
    @JvmField
    val TEXT_MEDIA_TYPE: MediaType? = MediaType.parse("text/plain; charset=utf-8")

    /**
     * Fallback type for ByteString, File and ByteArray bodies that have no Content-Type header.
     */
    @JvmField
    val STREAM: MediaType? = MediaType.parse("application/octet-stream")

    /**
     * Fallback type for JSON strings, JSONObject and JSONArray bodies that have no Content-Type
     * header.
     */
    @JvmField
    val JSON: MediaType? = MediaType.parse("application/json; charset=utf-8")

    const val TAG = "HttpManager"


    /**
     * Holds the settings that initClient and the interceptor runners read. Reading it before
     * setHttpService throws UninitializedPropertyAccessException.
     */
    lateinit var mHttpService: HttpService

    val tag: String
        get() = TAG


    /**
     * Every call rebuilds mOkHttpClient from the current settings. Calls created earlier stay
     * bound to the client that created them.
     */
    fun setHttpService(httpService: HttpService) {
        mHttpService = httpService
        initClient()
    }

    lateinit var mOkHttpClient: OkHttpClient

    /**
     * OkHttp's method() rejects a body on GET or HEAD and a missing body on methods such as POST.
     * The body that createRequestBody picks must therefore fit getMethod().
     */
    fun <T> newCall(requestImpl: RequestImpl<T>): Call {

        val requestBuilder = Request.Builder().url(requestImpl.getRequestUrl())

        // addHeader keeps earlier values for the same name rather than replacing them. map is used
        // only for its side effect.
        requestImpl.getHeaders()?.apply {
            entries.map {
                requestBuilder.addHeader(it.key, it.value)
            }
        }


        requestBuilder.method(requestImpl.getMethod(), createRequestBody(requestImpl))
        return mOkHttpClient.newCall(requestBuilder.build())
    }

    /**
     * The first non-null source wins: multipart, then params, then body. A request that has both
     * params and a body sends a form and drops the body. Params that come with multipart parts are
     * added as extra form parts.
     */
    fun <T> createRequestBody(requestImpl: RequestImpl<T>): RequestBody? {
        val requestBody: RequestBody? = when {
            requestImpl.getMultipartBodies() != null -> buildMultipartBody(requestImpl)
            requestImpl.getParams() != null -> buildFormBody(requestImpl)
            requestImpl.getBody() != null -> createBody(requestImpl)
            else -> null
        }
        val progressListener = requestImpl.getProgressListener()

        // The body is wrapped only when both a listener and a body exist. A bodiless request never
        // reports progress.
        return if (progressListener != null && requestBody != null) {
            return ProgressRequestBody(requestBody, progressListener)
        } else
            requestBody
    }

    /**
     * When an interceptor vetoes the request, the callback gets code -1 straight away. No call is
     * made and the response interceptors do not run.
     */
    fun <T> enqueue(requestImpl: RequestImpl<T>, callback: ICallback<T>) {

        if (!runRequestInterceptors(requestImpl)) {
            callback.onFailure(requestImpl, HttpException(-1, "requestInterceptors make this request stop "))
            return
        }

        val call = newCall(requestImpl)

        requestImpl.setCall(call)

        // The call is enqueued through getCall, so the call that runs is the one stored on the
        // request.
        requestImpl.getCall()?.enqueue(HttpCallback(requestImpl, callback))
    }


    /**
     * FormBody url-encodes each pair and is sent as application/x-www-form-urlencoded.
     */
    fun <T> buildFormBody(requestImpl: RequestImpl<T>): RequestBody {
        with(FormBody.Builder()) {
            requestImpl.getParams()?.apply {
                entries.map {
                    add(it.key, it.value)
                }
            }

            return build()
        }
    }


    /**
     * If getMultiPartType does not parse, setType is skipped and OkHttp's default multipart type
     * stays. File parts come before param parts. OkHttp's build throws if neither source adds a
     * part.
     */
    fun <T> buildMultipartBody(requestImpl: RequestImpl<T>): RequestBody {
        with(MultipartBody.Builder()) {

            val multiPartType = MediaType.parse(requestImpl.getMultiPartType())

            if (multiPartType != null) {
                setType(multiPartType)
            }

            requestImpl.getMultipartBodies()?.forEach {
                addFormDataPart(
                        it.name, it.fileName,
                        RequestBody.create(MediaType.parse(it.mimeType), it.file)
                )
            }
            requestImpl.getParams()?.apply {
                entries.map {
                    addFormDataPart(it.key, it.value)
                }
            }


            return build()
        }
    }


    /**
     * A Content-Type header on the request overrides each default. For example, the string {"a":1}
     * with no header is sent as application/json, and hello is sent as text/plain. Types that are
     * not listed are sent as toString(), with a media type that may be null.
     */
    fun createBody(requestImpl: RequestImpl<*>): RequestBody? {
        val body = requestImpl.getBody()
        val parse = requestImpl.getHeader("Content-Type")?.let { MediaType.parse(it) }
        return when (body) {
            is String -> {
                if (isJson(body)) {
                    return RequestBody.create(parse
                            ?: JSON, body.toString())
                }
                return RequestBody.create(parse
                        ?: TEXT_MEDIA_TYPE, body.toString())

            }
            is ByteString -> RequestBody.create(parse
                    ?: HttpManager.STREAM, body)
            is File -> RequestBody.create(parse
                    ?: HttpManager.STREAM, body)
            is ByteArray -> RequestBody.create(parse
                    ?: HttpManager.STREAM, body)
            is JSONObject, is JSONArray ->
                return RequestBody.create(parse
                        ?: JSON, body.toString())
            is RequestBody -> return body
            else -> return RequestBody.create(parse, body.toString())
        }
    }


    /**
     * Connect timeout is read in seconds, while read and write timeouts are read in milliseconds,
     * matching how HttpConfig stores them. Application interceptors run in the order added: host,
     * retry, cache-stale, logging.
     */
    fun initClient() {
        val builder = OkHttpClient.Builder()

        builder.followRedirects(true)
        builder.retryOnConnectionFailure(true)
        //连接时间
        builder.connectTimeout(mHttpService.connectTimeout, TimeUnit.SECONDS)
        builder.readTimeout(mHttpService.readTimeout, TimeUnit.MILLISECONDS)
        builder.writeTimeout(mHttpService.writeTimeout, TimeUnit.MILLISECONDS)
        builder.addInterceptor(HostInterceptor())

        mHttpService.dns?.run {
            builder.dns(DnsAdapter(this@run))
        }

        // A retryCount of zero or below adds no retry interceptor.
        if (mHttpService.retryCount > 0) {
            builder.addInterceptor(RetryInterceptor(mHttpService.retryCount))
        }


        if (mHttpService.cacheEnabled) {
            //设置网络缓存路径以及大小
            Log.d(TAG, "network cache filePath ${StorageUtils.getAppCacheDir(RuntimeInfo.appContext)}")
            val cacheFile = File(StorageUtils.getAppCacheDir(RuntimeInfo.appContext).toString(), "network")
            // The cache lives in a "network" folder under the app cache dir and is capped at
            // 10485760 bytes, which is 10 × 1024 × 1024, or 10 MiB.
            builder.cache(
                Cache(
                    cacheFile,
                    10485760L
                )
            )
            //设置缓存时间
            builder.addNetworkInterceptor(CacheMaxAgeInterceptor(mHttpService.cacheMaxAge))
            builder.addInterceptor(CacheMaxStaleInterceptor(mHttpService.cacheMaxAge))
        }

        // BASIC logs only the request and response lines, not headers or bodies.
        if (mHttpService.loggingEnabled){
            val logging = HttpLoggingInterceptor(HttpLogger)
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC)

            builder.addInterceptor(logging)
        }

        mHttpService.hostnameVerifier?.let {
            builder.hostnameVerifier(it)
        }


        mOkHttpClient = builder.build()
    }


    /**
     * Tries an object first, then an array. "123" and "hello" fail both parses and return false.
     */
    fun isJson(content: String): Boolean {
        return try {
            JSONObject(content)
            true
        } catch (ex: Exception) {
            try {
                JSONArray(content)
                true
            } catch (ignored: Exception) {
                false
            }
        }
    }


    /**
     * @return 是否继续执行HTTP请求
     */

    fun <T> runRequestInterceptors(requestImpl: RequestImpl<T>): Boolean {
        // The first interceptor that returns false stops the loop. The later interceptors, the
        // executed flag and the start time are then all skipped.
        mHttpService.requestInterceptors.forEach { interceptor ->
            if (!interceptor.intercept(requestImpl)) {
                return false
            }
        }
        requestImpl.setExecuted(true) //拦截器执行完成，标记为已执行
        // Despite the setter's name, this stores the start time. runResponseInterceptors subtracts
        // it to get the elapsed milliseconds.
        requestImpl.setTimeout(System.currentTimeMillis()) //开始计时
        Log.i(tag, "Request = $requestImpl ")
        return true
    }


    /**
     * Exactly one of response and exception is non-null in both shown call paths.
     */
    private fun <T> runResponseInterceptors(
        requestImpl: RequestImpl<T>,
        response: ResponseImpl<*>?,
        exception: IOException?
    ) {
        mHttpService.responseInterceptors.forEach { interceptor ->
            interceptor.intercept(
                requestImpl,
                response,
                System.currentTimeMillis() - requestImpl.getTimeout(),
                exception
            )
        }
    }


    /**
     * Only the first value of each header name is kept, so two Set-Cookie headers become one
     * entry. The cast requires getHeaders to return a mutable map, or it throws
     * ClassCastException. The response interceptors run here, before the ICallback sees the
     * result.
     */
    private fun <T> createResponse(
        requestImpl: RequestImpl<T>,
        response: Response?
    ): ResponseImpl<T> {

        val responseImpl = ResponseImpl<T>(requestImpl.getResponseType())

        response?.let {
            responseImpl.setStatusCode(response.code())
            responseImpl.setResponseBody(response.body())
            responseImpl.setRequest(requestImpl)

            response.headers()?.apply {
                this.toMultimap()?.entries?.map {
                    (responseImpl.getHeaders() as MutableMap<String, String>)[it.key] = it.value[0]
                }
            }
        }

        runResponseInterceptors(requestImpl, responseImpl, null)

        return responseImpl
    }

    /**
     * Forwards OkHttp log lines to LogFacade under the "HttpLog" tag.
     */
    object HttpLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            LogFacade.debug("HttpLog", " $message")
        }

    }

    internal class HttpCallback<T>(
        private val request: RequestImpl<T>,
        private val callback: ICallback<T>
    ) : Callback {

        /**
         * The response interceptors see a null response and the exception before the caller is
         * told.
         */
        override fun onFailure(call: Call?, exception: IOException?) {
            Log.w(tag, "onFailure =  $request Error  = ${exception?.message}")


            HttpManager.runResponseInterceptors(request, null, exception)
            callback.onFailure(request, exception)


        }

        /**
         * The body is handed to ResponseImpl unread. This callback does not close it.
         */
        override fun onResponse(call: Call?, response: Response?) {
            val impl = createResponse(request, response)
            Log.i(tag, "onResponse, ${response?.code()} ${response?.message()}")


            // The range is inclusive, so 200 and 299 count as success. Any 3xx that reaches this
            // point goes to onFailure, for example 404 becomes HttpException(404, "Not Found"). A
            // null response passes a null exception.
            if (impl.getStatusCode() in 200..299) {
                callback.onResponse(impl)
            } else {
                callback.onFailure(
                    request,
                    response?.let { HttpException(it.code(), it.message()) })
            }
        }
    }
}
