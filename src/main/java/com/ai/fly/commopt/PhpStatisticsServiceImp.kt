/*
 * Sends an analytics event to the PHP report endpoint: onEvent builds a signed parameter map and
 * posts it through the Retrofit API for ServerApiType.PHP_REPORT. The work runs on an IO thread,
 * and the API and Gson are created lazily and reused.
 */
package com.ai.fly.commopt

import android.annotation.SuppressLint
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.repository.ServiceBackedRepository
import com.dralavo.commonutil.util.Md5Util
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = PhpStatisticsService::class)
class PhpStatisticsServiceImp : ServiceBackedRepository(), PhpStatisticsService {
    /**
     * Built on the first event sent, then shared by every later report.
     */
    private val phpStatisticsApi: PhpStatisticsApi by lazy { getRetrofit(ServerApiType.PHP_REPORT).create(PhpStatisticsApi::class.java) }
    private val gson: Gson by lazy { Gson() }

    @SuppressLint("CheckResult")
    override fun onEvent(key: String, map: Map<String, String>) {
        Observable.create<HashMap<String, String>> { emitter ->
            val params = HashMap<String, String>()
            val timeStamp = System.currentTimeMillis().toString()
            // The signed content is the event key followed by the millisecond timestamp, e.g. key
            // "share" at time 123 gives "share123"; the same timestamp string is also sent as its
            // own parameter.
            val text4md5 = key + timeStamp
            val check = "route:index/commonLog&call_from:adr&content:$text4md5"
            val md5 = Md5Util.md5(check)
            params["event"] = key
            params["sign"] = md5
            params["timestamp"] = timeStamp
            // All properties travel as one JSON string.
            params["property"] = gson.toJson(map)
            emitter.onNext(params)
            emitter.onComplete()
        }.flatMap { params ->
            phpStatisticsApi.report(params) //不用处理回复。不管成功失败
        }.subscribeOn(Schedulers.io()).subscribe(Consumer { },
                Consumer { })

    }
}
