package com.dralavo.davinci

import com.dralavo.davinci.editor.DavinciComponents
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Top-level val, initialized once on first access; later debug changes do not alter the base URL.
 */
val defaultRetrofit: Retrofit = Retrofit.Builder().let {
    // set base url
    val option = DavinciComponents.getDavinciService()
    // Only an explicit true selects the test host; a null service or false falls back to
    // production.
    it.baseUrl(if (option?.isDebug == true) "https://test.service.example/" else "https://service.example/")

    // set data mapper
    it.addConverterFactory(GsonConverterFactory.create())

    // build retrofit
    it.build()
}
