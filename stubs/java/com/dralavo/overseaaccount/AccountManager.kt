// Stand-in for the overseas account SDK's AccountManager. Google and Facebook sign-in are not rebuilt:
// a request signs in this device's account of the login type at once, with no screen: an open id, a
// name and a token derived from the device and the type (the same each time), handed to the listeners
// as a SUCCESS result on the main thread. The token carries the open id before its first dot, where the
// app's server reads it. Logout signs that account out.
package com.dralavo.overseaaccount

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.provider.Settings
import com.dralavo.overseaaccount.entity.AccountLoginResult
import thirdlogin.ThirdLoginRequest
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList

class AccountManager private constructor() {
    private val listeners = CopyOnWriteArrayList<LoginListener>()

    /** The account signed in last, null once signed out. */
    @Volatile
    private var signedIn: AccountLoginResult? = null

    fun addLoginListener(listener: LoginListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeLoginListener(listener: LoginListener) {
        listeners.remove(listener)
    }

    fun login(activity: Activity, request: ThirdLoginRequest) {
        val device = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
            ?: "${Build.MANUFACTURER}/${Build.MODEL}/${Build.FINGERPRINT}"
        val openId = digest("$device:${request.loginType}:open id").take(24)
        val result = AccountLoginResult().also {
            it.resultCode = AccountLoginResult.ResultCode.SUCCESS
            it.loginType = request.loginType
            it.accountId = openId
            it.userInfo = AccountLoginResult.UserInfo().also { info -> info.openId = openId }
            it.token = "$openId.${digest("$device:${request.loginType}:token")}"
            it.nickname = (if (request.loginType == FACEBOOK) "Facebook user " else "Google user ") + openId.take(4)
        }
        signedIn = result
        activity.runOnUiThread { listeners.forEach { it.onLoginResult(request, result) } }
    }

    fun logout() {
        signedIn = null
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    companion object {
        private const val FACEBOOK = 5
        private val instance = AccountManager()

        @JvmStatic
        fun getInstance(): AccountManager = instance

        private fun digest(text: String) =
            MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
