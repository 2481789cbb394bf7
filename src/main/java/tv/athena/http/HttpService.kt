/*
 * Holds the HTTP settings and turns annotated interface methods into requests through dynamic
 * proxies. HttpConfig writes the fields, and apply hands the service to HttpManager, which builds
 * a client from them. Later changes reach the client only after another apply. create returns a
 * proxy that sends each interface call to invokeRequest. invokeRequest parses the method and
 * parameter annotations into a RequestImpl, then lets the first RequestAdapter.Factory in
 * callAdapters that accepts the return type adapt it.
 */
package tv.athena.http

import android.util.Log
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.Collections
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import request.RequestAnnotationParser
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.AxisLifecycle
import tv.athena.http.api.IDns
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequestInterceptor
import tv.athena.http.api.IResponseInterceptor
import tv.athena.http.api.RequestAdapter
import tv.athena.util.ClazzTypeUtils

/**
 * Description : Http服务
 */

@ServiceRegister(serviceInterface = IHttpService::class)
class HttpService : IHttpService, AxisLifecycle {

    /**
     * 请求重试次数
     */
    var retryCount: Int = 0

    /**
     * 缓存配置
     * 缓存最大使用时间
     */
    var cacheMaxAge: Long = 0

    /**
     * 自定义域名解析
     */
    var dns: IDns? = null

    /**
     * 是否支持缓存
     */
    var cacheEnabled = false


    /**
     * 是否支持日志打印
     */
    var loggingEnabled = false


    /**
     * Order matters: factories are asked in list order, and the first non-null adapter wins.
     */
    private val callAdapters: MutableList<RequestAdapter.Factory> = Collections.synchronizedList(ArrayList())

    /**
     * HttpManager reads this list on every enqueue, so additions affect later requests without
     * another apply.
     */
    val requestInterceptors: MutableList<IRequestInterceptor> =
        Collections.synchronizedList(ArrayList())

    /**
     * Every response interceptor runs on both success and failure.
     */
    val responseInterceptors: MutableList<IResponseInterceptor> =
        Collections.synchronizedList(ArrayList())

    private var debug = false

    /**
     * Stored in seconds (10 s). readTimeout and writeTimeout are stored in milliseconds (10000 ms,
     * which is 10 s).
     */
    var connectTimeout = 10L

    var readTimeout = 10000L

    var writeTimeout = 10000L

    /**
     * 请求全局Headers
     */
    var headers: MutableMap<String, String>? = null

    var hostnameVerifier: HostnameVerifier? = null

    /**
     * The default factory is registered first, so it is asked before the coroutine factory.
     */
    init {
        callAdapters.add(DefaultRequestAdapterFactory())
        callAdapters.add(CoroutineCallAdapterFactory.create())
    }

    override fun init() {
    }


    /**
     * Each call returns a new HttpConfig, but all of them write to this same service.
     */
    override fun config(): IHttpService.IHttpConfig = HttpConfig(this)


    override fun unInit() {
    }


    internal class HttpConfig(private val httpService: HttpService) : IHttpService.IHttpConfig {

        /**
         * toSeconds truncates, so 500 MILLISECONDS becomes 0, which OkHttp treats as no connect
         * timeout.
         */
        override fun connectTimeout(timeout: Long, unit: TimeUnit): IHttpService.IHttpConfig {
            // Converted to seconds, since initClient treats the stored value as seconds; 10000
            // with MILLISECONDS is stored as 10.
            httpService.connectTimeout = unit.toSeconds(timeout)

            return this
        }


        /**
         * Rebuilds HttpManager's client from the current field values.
         */
        override fun apply(): IHttpService {
            HttpManager.setHttpService(httpService)
            return httpService
        }


        /**
         * The map is created on first use. Adding an existing key replaces its value. These
         * headers are passed to the annotation parser for every proxied request.
         */
        override fun addHeader(key: String, url: String): IHttpService.IHttpConfig {
            if (httpService.headers == null) {
                httpService.headers = Collections.synchronizedMap(LinkedHashMap())
            }
            httpService.headers?.put(key, url)
            return this
        }

        /**
         * Stored in milliseconds because initClient reads writeTimeout as MILLISECONDS.
         */
        override fun writeTimeout(timeout: Long, unit: TimeUnit): IHttpService.IHttpConfig {
            httpService.writeTimeout = unit.toMillis(timeout)

            return this
        }

        /**
         * Stored in milliseconds because initClient reads readTimeout as MILLISECONDS.
         */
        override fun readTimeout(timeout: Long, unit: TimeUnit): IHttpService.IHttpConfig {
            httpService.readTimeout = unit.toMillis(timeout)

            return this
        }
    }


    /**
     * Passing null makes the search start at the first factory.
     */
    internal fun <R, T> getRequestAdapter(
        type: Type,
        annotations: Array<Annotation>
    ): RequestAdapter<R, T> {
        return nextRequestAdapter(null, type, annotations)
    }


    /**
     * Methods declared on Object, such as equals, hashCode and toString, run on the handler object
     * rather than going through the request path.
     */
    override fun <T> create(service: Class<T>): T {

        ClazzTypeUtils.validateServiceInterface(service)

        return Proxy.newProxyInstance(
            service.classLoader,
            arrayOf<Class<*>>(service),
            object : InvocationHandler {
                @Throws(Throwable::class)
                override fun invoke(proxy: Any, method: Method, args: Array<Any?>?): Any? {

                    if (method.declaringClass == Any::class.java) {
                        return method.invoke(this, *(args ?: arrayOf()))
                    }


                    return invokeRequest(method, args)
                }
            }) as T
    }

    /**
     * Method annotations are applied before parameter annotations, so parameters can build on what
     * the method set. For a method with no parameters, args may be null and the loop adds nothing.
     */
    private fun invokeRequest(method: Method, args: Array<Any?>?): Any? {

        var time = System.currentTimeMillis()

        val methodAnnotations: Array<Annotation> = method.annotations
        val parameterAnnotations: Array<Array<Annotation>> = method.parameterAnnotations
        val parameterTypes: Array<Type> = method.genericParameterTypes

        val requestBuilder = RequestBuilder<Any?>()
        for (annotation in methodAnnotations) {

            RequestAnnotationParser.applyRequestAnnotation(requestBuilder, annotation, headers, debug)
        }

        val parametersNum = parameterAnnotations.size

        for (i in 0 until parametersNum) {
            args?.also {
                RequestAnnotationParser.applyParameterAnnotations(
                    requestBuilder,
                    parameterAnnotations[i],
                    parameterTypes[i],
                    it[i]
                )
            }
        }

        val returnType = method.genericReturnType

        val requestImpl = requestBuilder.build()


        // The response type comes from the generic return type, so ResponseImpl knows what to
        // convert the body into.
        requestImpl.setResponseType(ClazzTypeUtils.getCallResponseType(returnType))

        Log.d("HttpService", "cost = ${System.currentTimeMillis() - time} ")

        val requestAdapter: RequestAdapter<Any?, Any?> =
            getRequestAdapter(returnType, methodAnnotations)
        return requestAdapter.adapt(requestImpl)
    }

    @Suppress("UNCHECKED_CAST")
    internal fun <R, T> nextRequestAdapter(
        skipPast: RequestAdapter.Factory?,
        type: Type,
        annotations: Array<Annotation>
    ): RequestAdapter<R, T> {
        // indexOf returns -1 for null or an unknown factory, which gives start 0. Passing the
        // default factory at index 0 gives start 1, so only the coroutine factory is asked.
        var start = callAdapters.indexOf(skipPast) + 1
        val count = callAdapters.size
        for (i in start until count) {
            val adapter = callAdapters[i].get(type, annotations, this) as RequestAdapter<R, T>?
            if (adapter != null) {
                return adapter
            }
        }

        // Reached when no factory after skipPast accepts the return type.
        throw IllegalArgumentException(
            "Could not find request adapter "
        )
    }

}
