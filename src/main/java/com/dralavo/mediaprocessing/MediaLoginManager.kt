package com.dralavo.mediaprocessing

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.overseaaccount.AccountManager
import com.dralavo.overseaaccount.LoginListener
import com.dralavo.overseaaccount.config.LoginConfig
import thirdlogin.ThirdLoginRequest

/**
 * Signs in with another app's account (login type 5, Facebook) for its profile picture, through the
 * overseas account SDK, and remembers the type last used.
 */
class MediaLoginManager private constructor() {

    private var config: LoginConfig? = null

    /** Sets the SDK up; sign-in starts only after this. */
    fun login(config: LoginConfig) {
        this.config = config
    }

    /** Starts the Facebook sign-in; its result goes to the listeners. */
    fun startLogin(activity: Activity) {
        if (config == null) return
        AccountManager.getInstance().login(activity, ThirdLoginRequest().apply { loginType = LOGIN_TYPE_FACEBOOK })
    }

    fun addLoginListener(listener: LoginListener) {
        AccountManager.getInstance().addLoginListener(listener)
    }

    fun removeLoginListener(listener: LoginListener) {
        AccountManager.getInstance().removeLoginListener(listener)
    }

    /** The sign-in screens' results, for the SDK. */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        AccountManager.getInstance().onActivityResult(requestCode, resultCode, data)
    }

    fun saveLoginType(loginType: Int) {
        prefs().edit().putInt(KEY_LOGIN_TYPE, loginType).apply()
    }

    private fun prefs() = RuntimeContext.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    companion object {
        const val LOGIN_TYPE_FACEBOOK = 5
        private const val PREFS = "media_login"
        private const val KEY_LOGIN_TYPE = "login_type"
        private val instance = MediaLoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
