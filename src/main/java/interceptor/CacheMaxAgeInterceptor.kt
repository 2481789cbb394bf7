package interceptor

import okhttp3.Interceptor
import okhttp3.Response

/** Network interceptor: lets the HTTP cache keep every response for [maxAge] seconds. */
class CacheMaxAgeInterceptor(private val maxAge: Long) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request()).newBuilder()
            .removeHeader("Pragma")
            .header("Cache-Control", "public, max-age=$maxAge")
            .build()
    }
}
