package com.ai.fly.settings

import androidx.lifecycle.ViewModel
import app.log2.LogFacade
import com.ai.fly.login.LoginService
import io.reactivex.schedulers.Schedulers
import tv.athena.core.axis.Axis

/** The account part of the settings screen: whether a user is logged in, and logging out. */
class SettingViewModel : ViewModel() {

    private val loginService: LoginService? = Axis.getService(LoginService::class.java)

    fun isLoggedIn(): Boolean = loginService?.isLogin() == true

    /** Clears the login at once and tells the server in the background. */
    fun logout() {
        loginService?.logout()
            ?.subscribeOn(Schedulers.io())
            ?.subscribe({}, { LogFacade.error("SettingViewModel", "logout failed", it) })
    }
}
