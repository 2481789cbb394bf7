/*
 * Declares the push contract: setup with a context and optional callback, account binding and
 * unbinding, location, token clearing, reading and reporting, and checks on intents and action
 * strings. @Keep keeps the interface from being stripped or renamed by code shrinking.
 */
package com.melvirex.vfly

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import push.PushCallback

@Keep
interface PushService {

    /**
     *
     * 初始化
     *
     * @param context
     * @param callback
     */
    fun initPush(context: Context, callback: PushCallback?)

    /**
     *
     * 设置绑定的用户
     * @param account
     */
    fun bindAccount(account: String)

    /**
     *
     * 设置解绑定的用户
     * @param account
     */
    fun unBindAccount(account: String?)

    /**
     * The returned flag is the implementation's answer on whether it handled this intent.
     */
    fun parseYYPushNotification(intent: Intent): Boolean

    fun setLocation(location :String )


    //清除token
    fun clearToken()

    //获取token
    fun getToken(): String?

    //上报token给V飞
    fun reportTokenToVFly()

    fun onScreenAction(context: Context, action: String)

    fun actionHasPushTag(action: String): Boolean

    class PushServiceHolder
}
