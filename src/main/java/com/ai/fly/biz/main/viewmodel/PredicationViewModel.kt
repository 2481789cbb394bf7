/*
 * Reports a pay-likelihood signal to the server whenever the "spend_possibility" config flag is
 * true. observeSpendPossibility registers the view model as the change listener for that key and
 * reports at once, and each later change to the key calls report again. report reads the flag,
 * defaulting to false, and sends the request on the IO dispatcher inside viewModelScope. Failures
 * are logged and swallowed, and onCleared removes the listener.
 */
package com.ai.fly.biz.main.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.wup.VF.PayLikelihoodReq
import com.ai.fly.login.LoginService
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.config.ConfigManager
import com.dralavo.config.callback.ConfigChangeCallback
import com.dralavo.net.wup.converter.WupMethod
import com.dralavo.net.wup.converter.WupService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.log2.LogFacade
import retrofit2.RetrofitService
import retrofit2.http.Body
import retrofit2.http.POST
import tv.athena.core.axis.Axis

class PredicationViewModel(app: Application) : BaseAndroidViewModel(app), ConfigChangeCallback {

    /**
     * Created on first use; if CommonService or its WUP Retrofit instance is missing, this is null
     * and report sends nothing.
     */
    private val reportApi: ReportPayLikelihoodApi? by lazy {
        Axis.getService(CommonService::class.java)?.getRetrofit(ServerApiType.WUP)?.create(ReportPayLikelihoodApi::class.java)
    }

    fun observeSpendPossibility() {
        // Drop any earlier registration before adding this one.
        ConfigManager.instance.removeChangeCallback(KEY_SPEND_POSSIBILITY, this)
        ConfigManager.instance.addChangeCallback(KEY_SPEND_POSSIBILITY, this)

        report()
    }

    private fun report() {
        val payPossible = ConfigManager.instance.getBoolean(KEY_SPEND_POSSIBILITY, false)
        LogFacade.i(TAG, "payPossible:$payPossible")
        if (payPossible) {
            reportApi?.let {
                viewModelScope.launch(Dispatchers.IO) {
                    try {
                        val req = PayLikelihoodReq().apply {
                            // The user id can be null when LoginService is not available.
                            tId = Axis.getService(LoginService::class.java)?.userId
                            iProb = 1
                        }
                        val result = it.reportPayLikelihood(req)
                        LogFacade.i(TAG, "result:${result}")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        LogFacade.debug(TAG, "reportPayLikelihood error")
                    }
                }
            }
        }
    }

    /**
     * The new value is only logged; report reads the flag again from ConfigManager.
     */
    override fun keyChanged(valuse: String) {
        LogFacade.i(TAG, "value:$valuse")
        report()
    }

    override fun onCleared() {
        super.onCleared()
        // Matches the registration in observeSpendPossibility so the config manager stops calling
        // back into a cleared view model.
        ConfigManager.instance.removeChangeCallback(KEY_SPEND_POSSIBILITY, this)
    }

    companion object {
        private const val TAG = "PredicationViewModel"
        private const val KEY_SPEND_POSSIBILITY = "spend_possibility"
    }

    @RetrofitService
    @WupService("vfui")
    interface ReportPayLikelihoodApi {
        /**
         * Sent as the WUP method reportPayLikelihood of service "vfui"; the Int result is only
         * logged by report.
         */
        @WupMethod("reportPayLikelihood")
        @POST("/")
        suspend fun reportPayLikelihood(@Body reqBody: PayLikelihoodReq): Int
    }
}
