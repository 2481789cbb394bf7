// Stand-in for the YY push SDK (com.yy.pushsvc), an outside push delivery service over FCM, which is
// not rebuilt. It delivers nothing on its own: it gets no token from Google and receives no message,
// so the callback given to init is never called by it; the statistics it would upload to Hiido go
// nowhere. It keeps the account and the location the app gives it.
package com.yy.pushsvc

import android.content.Context

class BasePush private constructor() {

    /** How the SDK hands the app its token and the messages it receives. */
    interface Callback {
        fun onToken(token: String, channelType: String)
        fun onPushMessage(msgId: Long, payload: ByteArray, channelType: String)
    }

    var callback: Callback? = null
        private set
    /** The token of the push channel: none, as no channel registers here. */
    val token: String? = null
    var account: String? = null
        private set
    var location: String? = null
        private set

    fun init(context: Context, callback: Callback) {
        this.callback = callback
    }

    fun bindAccount(account: String) {
        this.account = account
    }

    fun unbindAccount(account: String?) {
        if (account.isNullOrEmpty() || account == this.account) this.account = null
    }

    fun setLocation(location: String) {
        this.location = location
    }

    fun uploadNotificationShowEvtToHiido(context: Context?, channelType: String?, msgId: Long, pushId: Long, isForeground: Boolean) {}

    fun uploadClickEvtToHiido(context: Context?, channelType: String?, msgId: Long, pushId: Long) {}

    companion object {
        private val instance = BasePush()

        @JvmStatic
        fun getInstance(): BasePush = instance
    }
}
