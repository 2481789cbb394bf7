package com.midaza.push

import android.content.Context
import android.content.Intent
import app.log2.LogFacade
import app.prefs.CommonPrefs
import app.push.notify.isPushAction
import app.push.notify.parsePayload
import app.push.notify.reportAck
import app.push.notify.reportEfoxClick
import app.push.notify.reportEfoxShow
import app.push.notify.reportReceive
import app.push.notify.sendDefaultNotification
import app.push.notify.showMultiStyleNotification
import app.runtime.PushConfig
import com.ai.fly.base.service.ReportService
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.melvirex.vfly.PushService
import com.melvirex.vfly.bean.PushMessage
import com.midaza.push.lockscreen.dealScreenPushMsg
import com.midaza.push.lockscreen.showScreenPushMsg
import com.yy.pushsvc.BasePush
import io.reactivex.schedulers.Schedulers
import push.PushCallback
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis
import tv.athena.util.RuntimeInfo
import tv.athena.util.taskexecutor.CoroutinesTask
import tv.athena.util.taskexecutor.create

private const val TAG = "PushServiceImpl"
private const val KEY_TOKEN = "push_token"
/** The event under which the token goes to the app's report server, with the user the report names. */
private const val EVENT_PUSH_TOKEN = "PushToken"

/**
 * The app's push service over the YY push SDK: the SDK hands over the token and the messages, which
 * become notifications (app.push.notify) or lock-screen pushes; a tapped push opens its action on
 * the main screen. Reports go to the SDK's statistics and to the app's report server.
 */
@ServiceRegister(serviceInterface = PushService::class)
class PushServiceImpl : PushService {

    private val sdkCallback = object : BasePush.Callback {
        override fun onToken(token: String, channelType: String) {
            LogFacade.info(TAG, "token of $channelType")
            CommonPrefs.instance().putString(KEY_TOKEN, token)
            reportTokenToVFly()
        }

        override fun onPushMessage(msgId: Long, payload: ByteArray, channelType: String) {
            // Pictures of a notification are loaded blocking, so the message is handled off the main thread.
            create { onMessage(msgId, String(payload, Charsets.UTF_8), channelType) }
                .setTaskContext(CoroutinesTask.defaultContext).start()
        }
    }

    override fun initPush(context: Context, callback: PushCallback?) {
        PushConfig.setDelegate(HostPushContext(context.applicationContext))
        BasePush.getInstance().init(context.applicationContext, sdkCallback)
    }

    override fun bindAccount(account: String) = BasePush.getInstance().bindAccount(account)

    override fun unBindAccount(account: String?) = BasePush.getInstance().unbindAccount(account)

    /** A push that opened the app: reports the tap and opens its action (or skip link) on the main screen. */
    override fun parseYYPushNotification(intent: Intent): Boolean {
        val payload = parseJson(intent.getStringExtra(PushMessage.KEY_PAYLOAD)) ?: return false
        val push = parsePayload(payload)
        val action = push["action"].takeUnless { it.isNullOrEmpty() } ?: push["yypushskiplink"]
        if (action.isNullOrEmpty()) return false
        val message = Gson().fromJson(payload, PushMessage::class.java)
        reportEfoxClick(message)
        ServerPushEvents.report(message.pushId, PushStatus.CLICK)
        PushManager.openAction(RuntimeInfo.appContext, action)
        return true
    }

    override fun setLocation(location: String) = BasePush.getInstance().setLocation(location)

    override fun clearToken() = CommonPrefs.instance().putString(KEY_TOKEN, "")

    override fun getToken(): String? =
        CommonPrefs.instance().getString(KEY_TOKEN, "").ifEmpty { BasePush.getInstance().token }

    override fun reportTokenToVFly() {
        val token = getToken()
        if (token.isNullOrEmpty()) return
        Axis.getService(ReportService::class.java)?.reportEvent(EVENT_PUSH_TOKEN, token)
            ?.subscribeOn(Schedulers.io())
            ?.subscribe({ LogFacade.info(TAG, "token reported: $it") }, { LogFacade.error(TAG, "token report failed", it) })
    }

    /** The screen went off: a lock-screen push kept while it was on shows now. */
    override fun onScreenAction(context: Context, action: String) {
        if (Intent.ACTION_SCREEN_OFF == action) showScreenPushMsg(context)
    }

    override fun actionHasPushTag(action: String): Boolean = isPushAction(action)

    private fun onMessage(msgId: Long, payload: String, channelType: String) {
        val json = parseJson(payload) ?: return
        val message = Gson().fromJson(json, PushMessage::class.java)
        message.msgId = msgId
        if (message.channelType.isNullOrEmpty()) message.channelType = channelType
        reportAck(message)
        if (dealScreenPushMsg(PushConfig.context, channelType, msgId, json)) return
        if (!showMultiStyleNotification(message)) sendDefaultNotification(message)
        // Neither posts a notification without title.
        if (message.title.isNullOrEmpty()) return
        reportReceive(message)
        reportEfoxShow(message)
    }

    private fun parseJson(text: String?): JsonObject? = try {
        text?.let { JsonParser.parseString(it).asJsonObject }
    } catch (e: Exception) {
        LogFacade.error(TAG, "not a push payload: $text", e)
        null
    }
}
