package com.yy.mobile.http

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Points every request at one server when the system property [SERVER_URL] holds a base URL
 * (e.g. `-Dapp.server.url=http://127.0.0.1:8080`): the request keeps its path and query, and takes
 * the scheme, host and port of the base, whose own path, if any, goes in front. Without the
 * property requests go to their own hosts.
 */
class HostInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val base = System.getProperty(SERVER_URL)?.let { HttpUrl.parse(it) }
            ?: return chain.proceed(request)
        val url = request.url().newBuilder()
            .scheme(base.scheme())
            .host(base.host())
            .port(base.port())
            .encodedPath(base.encodedPath().trimEnd('/') + request.url().encodedPath())
            .build()
        return chain.proceed(request.newBuilder().url(url).build())
    }

    companion object {
        const val SERVER_URL = "app.server.url"
    }
}
