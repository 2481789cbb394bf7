/*
 * Turns a third-party token into an app login through LoginService and publishes the outcome in
 * loginResult. loginWithAccount sends the login call, and handleLoginResponse then either posts
 * the result, posts null on failure, or chains setInitUserInfo through bindUserInfo when the
 * server asks for user info. In that last case, handleWupLogin posts the earlier result only if
 * the server confirms.
 */
package com.ai.fly.login

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.ai.fly.base.wup.VF.LoginRsp
import com.dralavo.arch.viewmodel.ApiResponse
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.overseaaccount.entity.AccountLoginResult
import statistics.StatisticsManager
import tv.athena.core.axis.Axis
import wuplogin.LoginResult

class LoginViewModel(application: Application?) : BaseAndroidViewModel(application) {

    /**
     * Looked up once in init; if the lookup fails, the calls hand a null observable to newCall.
     */
    private var loginService: LoginService? = null

    private val loginResult = MutableLiveData<LoginResult>()

    init {
        loginService = Axis.getService(LoginService::class.java)
    }

    fun loginWithAccount(platform: Int, accessToken: String?, accountId: String?, openId: String?, accountLoginResult:AccountLoginResult) {
        // The service takes openId before accessToken, which is the reverse of this method's
        // parameter order.
        val obs = loginService?.login(platform, openId, accessToken, accountId)
        newCall(obs) {
            handleLoginResponse(this, platform, accountLoginResult, it)
        }
    }

    private fun bindUserInfo(platform: Int, accountResult: AccountLoginResult, loginResult:LoginResult, rsp: LoginRsp?) {
        // Sends the third-party nickname and avatar together with the login response.
        val obs = loginService?.setInitUserInfo(accountResult.nickname, accountResult.avatar, 1, rsp)
        newCall(obs) {
            handleWupLogin(loginResult, this, it)
        }
    }

    // Platform 1 is Facebook, anything else is reported as Google
    private fun reportLoginEvent(isSuccess: Boolean, platform: Int, msg: String) {
        StatisticsManager.getInstance().onEvent(if (isSuccess) "LoginSuccess" else "LoginFailed", if(platform == 1) {
            if (isSuccess) "FACEBOOK" else "FACEBOOK-$msg"
        } else {
            if (isSuccess) "GOOGLE" else "GOOGLE-$msg"
        })
    }

    fun getLoginResult(): MutableLiveData<LoginResult> {
        return loginResult
    }

    companion object {
        private fun handleLoginResponse(viewModel: LoginViewModel, platform: Int, accountLoginResult:AccountLoginResult,response: ApiResponse<*>) {
            // Null data posts null and reports "data null", while non-null data is cast to
            // LoginResult.
            response.data?.let {
                val result = (it as LoginResult)
                // needInitUserInfo is checked before success, so such results wait for
                // bindUserInfo, and no event is reported for them here.
                if (result.needInitUserInfo) {
                    viewModel.bindUserInfo(platform, accountLoginResult, result, result.loginRsp)
                } else if (result.success) {
                    viewModel.loginResult.value = result
                    viewModel.reportLoginEvent(true, platform, "")
                } else {
                    viewModel.loginResult.value = null
                    viewModel.reportLoginEvent(false, platform, "result=${result.resultCode}")
                }
            } ?: run {
                viewModel.loginResult.value = null
                viewModel.reportLoginEvent(false, platform, "data null")
            }
        }

        private fun handleWupLogin(loginResult: LoginResult, viewModel: LoginViewModel, response: ApiResponse<*>) {
            // Only a data value of exactly true counts, so null or false posts null. On true, the
            // earlier LoginResult is marked successful and posted.
            if (response.data as Boolean? == true) {
                loginResult.success = true
                viewModel.loginResult.value = loginResult
            } else {
                viewModel.loginResult.value = null
            }
        }
    }
}
