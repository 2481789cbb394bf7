package com.dralavo.davinci

import android.os.Handler
import android.os.Looper
import com.dralavo.davinci.editor.DavinciComponents
import com.yy.mobile.http.HostInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The editor's HTTP client, for its service and its downloads; the app's HostInterceptor may move their host. */
val davinciHttpClient: OkHttpClient = OkHttpClient.Builder().addInterceptor(HostInterceptor()).build()

/**
 * Top-level val, initialized once on first access; later debug changes do not alter the base URL.
 */
val defaultRetrofit: Retrofit = Retrofit.Builder().let {
    // set base url
    val option = DavinciComponents.getOption()
    // Only an explicit true selects the test host; a null service or false falls back to
    // production.
    it.baseUrl(if (option?.isDebug == true) "https://test.service.example/" else "https://service.example/")

    it.client(davinciHttpClient)

    // The view models handle the answers on the main thread: Retrofit's default on Android's VM,
    // said here so that it holds on any VM.
    val main = Handler(Looper.getMainLooper())
    it.callbackExecutor { command -> main.post(command) }

    // set data mapper
    it.addConverterFactory(GsonConverterFactory.create())

    // build retrofit
    it.build()
}
