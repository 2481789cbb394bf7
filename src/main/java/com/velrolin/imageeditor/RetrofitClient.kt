/*
 * Builds one shared Retrofit instance on first access to the object. It uses the staging address
 * in the test environment and the production one otherwise, with Gson conversion and the app's
 * common OkHttpClient.
 */
package com.velrolin.imageeditor

import com.ai.fly.base.service.CommonService
import com.dralavo.commonutil.util.EnvUtils as EnvUtil
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import tv.athena.core.axis.Axis

object RetrofitClient {
    val retrofit: Retrofit

    fun getBaseUrl(): String {
        return "https://prod.service.example/"
    }

    init {
        val builder = Retrofit.Builder()
        if (EnvUtil.isTestEnv()) { // 辅助判断当前环境是否为测试环境
            builder.baseUrl("http://staging.service.example/") // 设置测试环境地址
        } else {
            builder.baseUrl(getBaseUrl())
        }
        builder.addConverterFactory(GsonConverterFactory.create())
        // Throws if CommonService is not registered, which makes initialization of the whole
        // object fail.
        val client: OkHttpClient = Axis.getService(CommonService::class.java)!!.commonOkHttpClient
        builder.client(client)
        retrofit = builder.build()
    }
}
