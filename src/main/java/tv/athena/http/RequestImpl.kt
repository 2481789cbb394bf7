/*
 * Holds the state of one HTTP request (URL, method, headers, form params, multipart parts, body,
 * response type, timeout and the OkHttp Call) and hands itself to HttpManager for running. Callers
 * fill it through the chained setters and add methods, then call execute, which passes this object
 * with the callback to HttpManager.enqueue. The getters expose that state for reading. cancel and
 * isCanceled only have an effect once a Call has been attached with setCall.
 */
package tv.athena.http

import java.lang.reflect.Type
import okhttp3.Call
import tv.athena.http.api.IMultipartBody
import tv.athena.http.api.IUpLoadRequest
import tv.athena.http.api.callback.ICallback
import tv.athena.http.api.callback.IProgressListener

class RequestImpl<T> : IUpLoadRequest<T> {
    /**
     * Empty until setUrl is called; getUrl and getRequestUrl both return this same value.
     */
    private var url: String ="" //请求的地址

    private var method: String = "GET" //请求的方法

    /**
     * Stays null until the first non-null header is added, so getHeaders returns null rather than
     * an empty map when no header was given.
     */
    private var headers: MutableMap<String, String>? = null //请求的头

    /**
     * Same lazy rule as headers: null until the first non-null param is added.
     */
    private var params: MutableMap<String, String>? = null //请求的参数

    private var executed: Boolean = false
    /**
     * Both cancel and isCanceled read this Call; while it is null they report false.
     */
    private var call: Call? = null

    /**
     * 用于上传文件
     */
    private var multipartBodies: MutableList<IMultipartBody>? = null
    /**
     * 用于上传文件
     */
    private var multiPartType: String? = null

    private var progressListener: IProgressListener? = null

    private var body: Any? = null

    /**
     * lateinit, so getResponseType throws UninitializedPropertyAccessException if setResponseType
     * has not been called first.
     */
    private lateinit var mResponseType: Type

    fun setExecuted(isExecuted: Boolean) {
        this.executed = isExecuted
    }

    fun setResponseType(responseType: Type) {
        this.mResponseType = responseType
    }


    fun setMethod(method: String): RequestImpl<T> {
        this.method = method
        return this
    }

    fun setMultiPartType(multiPartType: String): RequestImpl<T> {
        this.multiPartType = multiPartType
        return this
    }

    override fun setProgressListener(progressListener: IProgressListener): RequestImpl<T> {
        this.progressListener = progressListener
        return this
    }


    fun setUrl(url: String): RequestImpl<T> {
        this.url = url
        return this
    }

    /**
     * Does not send anything itself; this request and the callback are passed to
     * HttpManager.enqueue.
     */
    override fun execute(callback: ICallback<T>) {
        HttpManager.enqueue(this, callback)
    }

    /**
     * Returns the Call's own cancelled flag after cancelling it, or false when no Call has been
     * attached yet, in which case nothing is cancelled.
     */
    override fun cancel(): Boolean {
        call?.cancel()
        return call?.isCanceled()?: false
    }

    /**
     * A null value adds nothing. A repeated name replaces the earlier value, because headers are a
     * map.
     */
    fun addHeader(name: String, value: String?): RequestImpl<T> {
        if (value != null) {
            ensureHeaders()
            headers?.put(name, value)
        }
        return this
    }

    /**
     * 添加头
     *
     * @return
     */
    override fun addHeaders(headers: MutableMap<String, String>?): RequestImpl<T> {
        if (headers != null) {
            ensureHeaders()
            this.headers?.putAll(headers)
        }

        return this
    }

    fun addParam(name: String, value: String?): RequestImpl<T> {
        if (value != null) {
            ensureParams()
            params?.put(name, value)
        }
        return this
    }

    /**
     * 添加参数
     *
     * @return
     */
    fun addParams(params: MutableMap<String, String>?): RequestImpl<T> {
        if (params != null) {
            ensureParams()
            this.params?.putAll(params)
        }

        return this
    }

    /**
     * 添加部分
     *
     * @return
     */
    fun addMultipartBody(args: IMultipartBody): RequestImpl<T> {
        // The list is created on first use. Parts keep their order of addition, and duplicates are
        // kept.
        if (this.multipartBodies == null) {
            this.multipartBodies = ArrayList()
        }
        this.multipartBodies?.add(args)
        return this
    }

    /**
     * 添加部分
     *
     * @param args
     * @return
     */
    fun addMultipartBodies(args: List<IMultipartBody>): RequestImpl<T> {
        if (this.multipartBodies == null) {
            this.multipartBodies = ArrayList()
        }

        this.multipartBodies?.addAll(args)
        return this
    }

    /**
     * 请求的地址
     *
     * @return
     */
    override fun getUrl(): String {
        return url
    }


    override fun isCanceled(): Boolean {
        return call?.isCanceled()?: false
    }

    /**
     * LinkedHashMap keeps insertion order. For example, adding "a" then "b" iterates a, b, and
     * re-putting "a" keeps it first with the new value.
     */
    private fun ensureHeaders() {
        if (headers == null) {
            headers = LinkedHashMap()
        }
    }

    private fun ensureParams() {
        if (params == null) {
            params = LinkedHashMap()
        }
    }

    fun getHeader(name: String): String? {
        return headers?.get(name)
    }

    fun getBody(): Any? {
        return body
    }

    fun getCall(): Call? {
        return call
    }

    fun getTimeout(): Long {
        return timeout
    }

    fun getHeaders(): Map<String, String>? {
        return headers
    }

    fun getMethod(): String {
        return method
    }

    fun getMultiPartType(): String? {
        return multiPartType
    }

    fun getMultipartBodies(): List<IMultipartBody>? {
        return multipartBodies
    }

    fun getParams(): Map<String, String>? {
        return this.params
    }

    fun getProgressListener(): IProgressListener? {
        return progressListener
    }

    fun getResponseType(): Type {
        return this.mResponseType
    }

    fun getRequestUrl(): String {
        return url
    }

    fun setBody(body: Any?) {
        this.body = body
    }

    fun setCall(call: Call?) {
        this.call = call
    }

    fun setTimeout(timeout: Long) {
        this.timeout = timeout
    }

    /**
     * Defaults to 0 when setTimeout is never called.
     */
    private var timeout: Long = 0

    /**
     * Body, timeout, response type and multipart parts are left out of this text.
     */
    override fun toString(): String {
        return "RequestImpl(mUrl='$url', mMethod='$method', mHeaders=$headers, mParams=$params, " +
                "mIsExecuted=$executed,  " +
                "mMultiPartType=$multiPartType)"
    }


}
