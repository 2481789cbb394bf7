/*
 * Only while the device reports no network, this rewrites the request so OkHttp answers it from
 * the cache alone.
 */
package interceptor

import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo

/** Without a network, answers from the cache with responses up to [maxStale] seconds stale. */
class CacheMaxStaleInterceptor(private val maxStale: Long) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        // With a network the request passes unchanged, so the server's cache rules apply.
        if (!NetworkUtils.isNetworkAvailable(RuntimeInfo.appContext)) {
            // With only-if-cached, OkHttp answers 504 when no entry within maxStale seconds
            // exists.
            request = request.newBuilder()
                .cacheControl(CacheControl.Builder().onlyIfCached().maxStale(maxStale.toInt(), TimeUnit.SECONDS).build())
                .build()
        }
        return chain.proceed(request)
    }
}
