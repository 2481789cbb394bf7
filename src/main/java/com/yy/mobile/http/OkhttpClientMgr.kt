package com.yy.mobile.http

import java.util.concurrent.TimeUnit
import okhttp3.Dispatcher
import okhttp3.OkHttpClient

/**
 * OkHttp clients of the app's plain HTTP work (downloads): one client per type, each with its own
 * dispatcher so limits set for one type leave the others alone, all through [HostInterceptor].
 */
class OkhttpClientMgr private constructor() {

    companion object {
        private val instance = OkhttpClientMgr()

        @JvmStatic
        fun getIns(): OkhttpClientMgr = instance
    }

    private val baseClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .addInterceptor(HostInterceptor())
        .build()

    private val clients = HashMap<Int, OkHttpClient>()

    fun getOkHttpClient(type: Int): OkHttpClient = synchronized(clients) {
        clients.getOrPut(type) { baseClient.newBuilder().dispatcher(Dispatcher()).build() }
    }
}
