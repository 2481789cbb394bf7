// Stand-in for the overseas account SDK's AccountManager. Google and Facebook sign-in are not rebuilt:
// it signs nobody in; every request ends with a FAIL result to the listeners.
package com.dralavo.overseaaccount

import android.app.Activity
import android.content.Intent
import com.dralavo.overseaaccount.entity.AccountLoginResult
import thirdlogin.ThirdLoginRequest
import java.util.concurrent.CopyOnWriteArrayList

class AccountManager private constructor() {
    private val listeners = CopyOnWriteArrayList<LoginListener>()

    fun addLoginListener(listener: LoginListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeLoginListener(listener: LoginListener) {
        listeners.remove(listener)
    }

    fun login(activity: Activity, request: ThirdLoginRequest) {
        val result = AccountLoginResult().also {
            it.resultCode = AccountLoginResult.ResultCode.FAIL
            it.loginType = request.loginType
            it.errorMessage = "sign-in is not available in this build"
        }
        activity.runOnUiThread { listeners.forEach { it.onLoginResult(request, result) } }
    }

    fun logout() {}

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    companion object {
        private val instance = AccountManager()

        @JvmStatic
        fun getInstance(): AccountManager = instance
    }
}
