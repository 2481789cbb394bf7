/*
 * Holds an OkHttp response's status code, headers and body, and turns the body into the caller's
 * type T. getResult chooses by the response type. String types get the body text, InputStream
 * types get the body's byte stream, and anything else is parsed from the body text by GsonUtil.
 * Any failure during this gives null.
 */
package tv.athena.http

import java.io.InputStream
import java.lang.reflect.Type
import okhttp3.ResponseBody
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.util.GsonUtil

/**
 * 应答实现类
 */
class ResponseImpl<T>(private val mResponseType: Type) : IResponse<T> {
    /**
     * 应答的状态码
     */
    private var statusCode: Int? = -1

    private val headers: MutableMap<String, String> = LinkedHashMap()

    private var request: IRequest<T>? = null

    private var bodyString: String? = null
    private var bodyRead: Boolean = false

    private var responseBody: ResponseBody? = null

    override fun getHeader(key: String): String? {
        return headers[key]
    }

    /**
     * 返回文本类型
     */
    fun getBodyString(): String? {
        // OkHttp's ResponseBody.string() consumes the body, so bodyRead makes sure it is read at
        // most once. The cached text is returned on later calls, even when it is null.
        if (!bodyRead && bodyString.isNullOrEmpty()) {
            bodyString = responseBody?.string()
            bodyRead = true
        }
        return bodyString
    }

    fun getStatus(): Int? {
        return statusCode
    }

    fun getHeaders(): Map<String, String> {
        return headers
    }

    /**
     * set the code
     * @param statusCode
     */
    fun setStatusCode(statusCode: Int?) {
        this.statusCode = statusCode
    }

    /**
     * set the request
     * @param request
     */
    fun setRequest(request: IRequest<T>?) {
        this.request = request
    }

    /**
     * set the body
     * @param body
     */
    fun setResponseBody(body: ResponseBody?) {
        this.responseBody = body
    }

    /**
     * 取应答的结果，解析失败则为空
     */
    override fun getResult(): T? {
        var result: Any? = null
        try {
            // Only plain classes are checked here; parameterized types such as a List of some
            // element type skip straight to Gson.
            if (mResponseType is Class<*>) {
                if (String::class.java.isAssignableFrom(mResponseType)) {//String
                    return getBodyString() as T
                }
                if (InputStream::class.java.isAssignableFrom(mResponseType)) {
                    return (responseBody?.byteStream()) as T
                }
            }
            // A null body makes the !! throw. That exception, like any parse error, is caught, so
            // result stays null.
            result = GsonUtil.fromJson(getBodyString()!!, mResponseType)
        } catch (ex: Exception) {
            //error
        }

        return result as T?
    }

    /**
     * 取状态码
     */
    override fun getStatusCode(): Int {
        // A status code set to null is reported as -1, the same as the unset default.
        return statusCode ?: -1
    }

    override fun toString(): String {
        return "ResponseImpl(mCode=$statusCode, mHeaders=$headers)"
    }
}
