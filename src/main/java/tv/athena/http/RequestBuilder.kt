package tv.athena.http

import android.util.Log
import tv.athena.http.api.IMultipartBody

/**
 * Collects query parameters as text and forwards headers, form fields and parts to one
 * RequestImpl; build() fills in its URL.
 */
class RequestBuilder<T>() {
    private var url: String = ""
    private var baseUrl: String? = null
    private var request: RequestImpl<T> = RequestImpl()
    private val urlBuilder = StringBuilder()
    private val queryBuilder = StringBuilder()
    /**
     * 添加查询参数
     *
     * @param name
     * @param value
     * @return
     */
    fun addParam(name: String, value: String): RequestBuilder<T> {
        //url添加参数
        queryBuilder.append(name)
            .append("=")
            .append(value)
            .append("&")
        // Name and value are appended verbatim, with no URL encoding, and every pair ends with
        // '&'.
        return this
    }

    /**
     * 添加查询参数
     *
     * @return
     */
    fun addParams(params: MutableMap<String, String>): RequestBuilder<T> {
        // Duplicate keys across calls are kept; each occurrence becomes its own query pair.
        for ((key, value) in params) {
            queryBuilder.append(key)
                .append("=")
                .append(value)
                .append("&")
        }
        return this
    }

    /**
     * 添加头
     *
     * @param name
     * @param value
     * @return
     */
    fun addHeader(name: String, value: String): RequestBuilder<T> {
        request.addHeader(name, value)
        return this
    }

    /**
     * 添加头
     *
     * @return
     */
    fun addHeaders(headers: MutableMap<String, String>): RequestBuilder<T> {
        request.addHeaders(headers)
        return this
    }

    /**
     * 添加部分
     *
     * @return
     */
    fun addMultipartBody(args: IMultipartBody): RequestBuilder<T> {
        request.addMultipartBody(args)
        return this
    }

    /**
     * 添加部分
     *
     * @param args
     * @return
     */
    fun addMultipartBodies(args: List<IMultipartBody>): RequestBuilder<T> {
        request.addMultipartBodies(args)
        return this
    }

    /**
     * add filed(body params)
     *
     * @return Builder
     */
    fun addFormField(name: String, value: String): RequestBuilder<T> {
        request.addParam(name, value)
        return this
    }

    /***
     * add fields(body params)
     *
     * @return Builder
     */
    fun addFormFields(params: MutableMap<String, String>): RequestBuilder<T> {
        request.addParams(params)
        return this
    }

    /**
     * A base URL, when set, replaces the URL entirely rather than being prefixed to it.
     */
    fun buildUrl(): String {
        if (baseUrl != null) {
            urlBuilder.append(baseUrl)
        }else{
            urlBuilder.append(url)
        }
        //append '?' before query string
        if (queryBuilder.isNotEmpty()) {
            // Only adds '?' if none is present; otherwise query params join an existing query
            // string after an '&' separator.
            if (!urlBuilder.contains("?")) {
                urlBuilder.append("?")
            } else if (!urlBuilder.endsWith("?") && !urlBuilder.endsWith("&")) {
                urlBuilder.append("&")
            }
            urlBuilder.append(queryBuilder.deleteCharAt(queryBuilder.length - 1))
        }
        return urlBuilder.toString()
    }

    /**
     * 设置请求体
     *
     * @param body
     * @return
     */
    fun setBody(body: Any): RequestBuilder<T> {
        request.setBody(body)
        return this
    }

    /**
     * 默认的基础地址
     *
     * @param baseUrl
     * @return
     */
    fun setBaseUrl(baseUrl: String?) {
        // Unlike the other setters this returns nothing, so it cannot be chained.
        this.baseUrl = baseUrl

    }

    /**
     * 请求的方法
     *
     * @param method
     * @return
     */
    fun setMethod(method: String): RequestBuilder<T> {
        request.setMethod(method)
        return this
    }

    /**
     * multipart的类型
     *
     * @param multiPartType
     * @return
     */
    fun setMultiPartType(multiPartType: String): RequestBuilder<T> {
        request.setMultiPartType(multiPartType)
        return this
    }

    /**
     * 请求的地址
     *
     * @param url
     * @return
     */
    fun setUrl(url: String): RequestBuilder<T> {
        Log.e("HttpService:", "builder   --url:$url")
        this.url = url
        return this
    }


    /**
     * Returns the same RequestImpl instance each time, not a copy.
     */
    fun build(): RequestImpl<T> {
        request.setUrl(buildUrl())
        return request
    }

}
