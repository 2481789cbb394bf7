/*
 * Keeps the current A/B test data: it is restored from shared preferences when the service is
 * built, refreshed through a network request, and handed to callers, with an empty ABTestData used
 * in its place when none is held. checkAbInfoUpdate asks the nested ABTestManager singleton to
 * fetch from the PHP server API. The manager posts the result to a shared LiveData, stores the
 * material-show report settings in AppConfig2, and calls back into handleAbInfoResult only when
 * the response has a body. That method replaces the in-memory data, saves its JSON under the same
 * preference key that init reads, and reports its fields as one Firebase event.
 */
package com.ai.fly.base.service

import android.annotation.SuppressLint
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.ai.fly.base.R
import com.ai.fly.base.bean.ABTestData
import com.ai.fly.base.bean.ABTestDataRsp
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.statistic.FirebaseEventReporter
import com.ai.fly.utils.AppConfig2
import com.dralavo.arch.viewmodel.ApiResponse
import com.dralavo.arch.viewmodel.BaseViewModel
import com.dralavo.arch.viewmodel.ResultCallback
import com.yy.mobile.util.pref.SharedPrefUtils
import io.reactivex.Single
import json.JsonUtil
import statistics.StatisticsManager
import retrofit2.http.GET
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis
import java.util.HashMap

/**
 * @see ABTestService
 */
@ServiceRegister(serviceInterface = ABTestService::class)
class ABTestServiceImpl : ABTestService {

    /**
     * 当次用户的AB test info
     *
     * 初始化需要从sp 里面拿数据
     */
    private var curAbInfo: ABTestData? = null

    /**
     * Reading preferences here means getCurAbInfo returns the last stored result even before any
     * request finishes; an empty stored string gives a default ABTestData instead.
     */
    init {
        val resultStr = SharedPrefUtils.getString(R.string.pre_key_cur_ab_info_result, "")
        curAbInfo = if (!TextUtils.isEmpty(resultStr)) {
            JsonUtil.fromJson(
                resultStr,
                ABTestData::class.java
            )
        } else {
            ABTestData()
        }
    }

    private fun handleAbInfoResult(response: ApiResponse<ABTestDataRsp>) {
        // A body whose inner data is null sets curAbInfo to null, which getCurAbInfo then turns
        // into a default object.
        curAbInfo = response.data?.data
        val str = JsonUtil.toJson(curAbInfo)
        Log.i(ABTestManager.LOG_TAG, "result=$str")
        SharedPrefUtils.put(R.string.pre_key_cur_ab_info_result, str)

        // 以下代码将firebase report 的代码都集成到一起了

        val firebaseReporter = StatisticsManager.getInstance()
            .getReporter(FirebaseEventReporter::class.java)
        firebaseReporter?.let {
            // The JSON just stored is parsed back into a map so that each top-level field becomes
            // one event parameter, with each value converted by toString.
            val jsonMap: Map<*, *> =
                JsonUtil.fromJson(
                    str,
                    HashMap<String, String>().javaClass
                )

            val reportParams = HashMap<String, String>()
            for (entry in jsonMap.entries) {
                reportParams[entry.key as String] = entry.value.toString()
            }

            // The content is an empty string, not null, so onEventWithParams also puts an empty
            // value under the event name whenever the map has entries.
            it.onEventWithParams(
                "AppABTestDataReport", "", reportParams
            )
        }

    }

    @SuppressLint("CheckResult")
    override fun checkAbInfoUpdate() {
        ABTestManager.instance.requestAbInfo {
            handleAbInfoResult(it)
        }
    }

    override fun getCurAbInfo(): ABTestData {
        // Never returns null: a new default ABTestData is made on each call while no data is held.
        return curAbInfo ?: ABTestData()
    }

    /**
     * Singleton view model that sends the request and passes the response to LiveData observers,
     * AppConfig2 and the caller's callback.
     */
    class ABTestManager private constructor() : BaseViewModel() {

        companion object {
            const val LOG_TAG = "ABTestManager"

            val instance: ABTestManager by lazy { ABTestManager() }

            /**
             * 获取当前的AB test info 信息
             */
            val abInfoLiveData = MutableLiveData<ABTestData?>()

            /**
             * 上报的间隔时间
             */
            const val MATERIAL_SHOW_REPORT_INTERVAL_MINUTE = 10

            // 默认上限是20条
            const val MATERIAL_SHOW_REPORT_MAX_CACHE = 20

            private fun dispatchResponse(
                callback: ResultCallback<ABTestDataRsp>,
                response: ApiResponse<ABTestDataRsp>
            ) {
                // A response without a body only posts null to observers; the callback is skipped,
                // so curAbInfo and the stored preference keep their previous values.
                if (response.data == null) {
                    abInfoLiveData.postValue(null)
                    return
                }
                callback.onResult(response)
                abInfoLiveData.postValue(response.data?.data)
                resetEventInfo(response.data?.data)
            }

            /**
             * Each setting falls back to the defaults above when data or that field is null, e.g.
             * with no response data the interval is stored as 10 minutes and the cache limit as
             * 20.
             */
            fun resetEventInfo(data: ABTestData?) {
                AppConfig2.setMaterialShowReportInterval(
                        data?.materialShowReportInterval ?: MATERIAL_SHOW_REPORT_INTERVAL_MINUTE
                    )

                AppConfig2.setMaterialShowReportMaxCache(
                        data?.materialShowReportMaxCache ?: MATERIAL_SHOW_REPORT_MAX_CACHE
                    )

            }

            /**
             * Created on first use from the CommonService retrofit for the PHP server type; the !!
             * throws if no CommonService is registered.
             */
            private val api: AbInfoApi? by lazy {
                Axis.getService(CommonService::class.java)!!
                    .getRetrofit(ServerApiType.PHP).create(
                        AbInfoApi::class.java
                    )
            }

        }

        fun getAbInfoLiveData() = ABTestManager.abInfoLiveData

        fun getApi(): AbInfoApi? {
            return api
        }

        @SuppressLint("CheckResult")
        fun requestAbInfo(callback: ResultCallback<ABTestDataRsp>) {
            // Every response goes through dispatchResponse, so the callback runs only for
            // responses that have a body.
            newCall(getApi()?.fetchAbInfo()) {
                dispatchResponse(callback, it)
            }
        }

    }

    interface AbInfoApi {

        @GET("/index.php?r=vfly/ckAbInfo")
        fun fetchAbInfo(): Single<ABTestDataRsp>

    }

}
