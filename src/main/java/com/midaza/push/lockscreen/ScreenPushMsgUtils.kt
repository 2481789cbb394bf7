/*
 * Takes a lock-screen push from a push payload and either shows it at once or keeps it for later.
 * dealScreenPushMsg parses the "screenPush" object into a ScreenPushMsg and stamps it with ids and
 * the receive time. It then launches ScreenPushActivity on the main task context or stores the
 * message as JSON in CommonPrefs. There is one cache key, so a newer cached message overwrites an
 * older one, and showScreenPushMsg(context) later launches and clears it. The report helpers send
 * show and click events to BasePush, close events to StatisticsManager, and display or dismiss
 * events to PushConfig.navigator. Every path depends on PushConfig.context having been set.
 */
package com.midaza.push.lockscreen

import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import android.text.TextUtils
import app.log2.LogFacade
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.melvirex.vfly.bean.ScreenPushMsg
import com.yy.pushsvc.BasePush
import app.prefs.CommonPrefs
import app.runtime.PushConfig
import tv.athena.util.taskexecutor.CoroutinesTask
import tv.athena.util.taskexecutor.create
import statistics.StatisticsManager
import java.util.HashMap

private const val TAG = "ScreenPushMsgUtils"
private const val KEY_SCREEN_PUSH_MSG = "scr_push_msg"

/**
 * 处理 锁屏 push
 */
fun dealScreenPushMsg(context: Context?, channelType: String?, msgId: Long, extra: JsonObject?): Boolean {
    // Gson's asJsonObject throws when "screenPush" exists but is not a JSON object.
    val screenPushStr = extra?.get("screenPush")?.asJsonObject
    LogFacade.info(TAG, "whs screenPushStr = $screenPushStr")
    // Without a configured context, the payload is rejected before it is parsed.
    if (PushConfig.context == null) {
        return false
    }
    if (screenPushStr != null) {
        val keyguardManager = PushConfig.context?.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // Only logged; the same condition is evaluated again below to choose the branch.
        val text = if (keyguardManager.isKeyguardLocked || !isScreenOn()) {
            "锁屏了"
        } else {
            "屏幕亮着的"
        }
        LogFacade.info(TAG, "whs text: $text")
        val screenPushMsg = Gson().fromJson(screenPushStr, ScreenPushMsg::class.java)
        // A missing pushId becomes 0.
        val pushId = extra?.get("pushId")?.asLong ?: 0L
        screenPushMsg?.msgId = msgId
        screenPushMsg?.pushId = pushId
        screenPushMsg?.channelType = channelType
        screenPushMsg?.receivedTime = SystemClock.elapsedRealtime()
        // showType 1 shows the message at once only when the keyguard is locked or the screen is
        // off, and otherwise caches it. showType 2 shows it when the push filter is available. Any
        // other showType does nothing, but the function still returns true.
        if (screenPushMsg != null && screenPushMsg.showType == 1) {
            if (keyguardManager.isKeyguardLocked || !isScreenOn()) {
                LogFacade.info(TAG, "whs 锁屏了 ")
                // 锁屏弹框
                showScreenPushMsg(context, screenPushMsg)
            } else {
                // 屏幕亮着时只缓存消息
                create {
                    // The prefs write runs on the default background context, not the caller's
                    // thread.
                    cachePushMsg(screenPushMsg)
                }.setTaskContext(CoroutinesTask.defaultContext).start()
            }
        } else if (screenPushMsg != null && screenPushMsg.showType == 2) {
            val pushFilterProtocol = PushConfig.pushFilter
            if (pushFilterProtocol != null && pushFilterProtocol.isAvailable) {
                showScreenPushMsg(context, screenPushMsg)
            } else {
                create {
                    cachePushMsg(screenPushMsg)
                }.setTaskContext(CoroutinesTask.defaultContext).start()
            }
        }
        // True means a screenPush object was present, even if nothing was shown or cached.
        return true
    }
    return false
}

/**
 * Returns null when there is no context, when the stored string is empty (which is what
 * clearCachedPushMsg writes), or when the JSON fails to parse.
 */
internal fun loadCachedPushMsg(): ScreenPushMsg? {
    PushConfig.context?.let { context ->
        val msgStr = CommonPrefs.instance().getString(KEY_SCREEN_PUSH_MSG, "")
        if (!TextUtils.isEmpty(msgStr)) {
            return try {
                Gson().fromJson(msgStr, ScreenPushMsg::class.java)
            } catch (ex: Exception) {
                ex.printStackTrace()
                null
            }
        }
    }
    return null
}

@Suppress("DEPRECATION")
fun isScreenOn(): Boolean {
    PushConfig.context?.let { context ->
        val powerManager = context
                .getSystemService(Context.POWER_SERVICE) as PowerManager
        // 是否点亮屏幕
        val isScreenOn = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            powerManager.isInteractive
        } else {
            powerManager.isScreenOn
        }
        LogFacade.info(TAG, "whs isSreenOn: $isScreenOn")
        return isScreenOn
    }
    return false
}

/* Screen Push Message 客户端上报 start */
fun clearCachedPushMsg() {
    PushConfig.context?.let { context ->
        CommonPrefs.instance().putString(KEY_SCREEN_PUSH_MSG, "")
    }
}

fun reportPushClick(pushMsg: ScreenPushMsg?) {
    LogFacade.info(TAG, "screen push reportEfoxPushMsgClick channelType: ${pushMsg?.channelType}, msgId: ${pushMsg?.msgId}, pushId: ${pushMsg?.pushId}")
    PushConfig.context?.let { context ->
        when (PushConfig.envType) {
            // envType 1 skips the upload entirely.
            1 -> {
            }
            else -> {
                // A null message is uploaded with a null channelType and ids of 0.
                BasePush.getInstance().uploadClickEvtToHiido(context, pushMsg?.channelType, pushMsg?.msgId
                        ?: 0L, pushMsg?.pushId ?: 0L)
            }
        }
    }
}

fun reportPushShow(pushMsg: ScreenPushMsg?) {
    LogFacade.info(TAG, "screen push reportEfoxPushMsgShow channelType: ${pushMsg?.channelType}, msgId: ${pushMsg?.msgId}, pushId: ${pushMsg?.pushId}")
    PushConfig.context?.let { context ->
        when (PushConfig.envType) {
            1 -> {
            }
            else -> {
                BasePush.getInstance().uploadNotificationShowEvtToHiido(context, pushMsg?.channelType, pushMsg?.msgId
                        ?: 0L, pushMsg?.pushId ?: 0L, false)
            }
        }
    }
}

fun reportPushClose(pushMsg: ScreenPushMsg?) {
    pushMsg?.let {
        val extras = HashMap<String, String>()
        extras["msgId"] = it.msgId.toString()
        extras["pushId"] = it.pushId.toString()
        // A null channelType is sent as an empty string, so every extras entry is non-null.
        extras["channelType"] = it.channelType ?: ""
        StatisticsManager.getInstance().reportWithParams("ScreenPushClose", "", extras)
    }
}

fun notifyPushDismissed(pushMsg: ScreenPushMsg?) {
    // Only envType 0 suppresses listener callbacks. Upload reporting instead skips envType 1, so
    // the two conditions differ.
    if (PushConfig.envType != 0) {
        val pushEventListener = PushConfig.navigator
        pushEventListener?.onDismissed(pushMsg)
    }
}

fun notifyPushDisplayed(pushMsg: ScreenPushMsg?) {
    if (PushConfig.envType != 0) {
        val pushEventListener = PushConfig.navigator
        pushEventListener?.onDisplayed(pushMsg)
    }
}
/* Screen Push Message 客户端上报 end */

fun cachePushMsg(screenPushMsg: ScreenPushMsg) {
    // A message already marked showed is not written, so any earlier cached message stays in
    // place.
    if (!screenPushMsg.showed) {
        PushConfig.context?.let { context ->
            CommonPrefs.instance()
                    .putString(KEY_SCREEN_PUSH_MSG, Gson().toJson(screenPushMsg))
        }
    }
}

fun showScreenPushMsg(context: Context?) {
    if (context != null) {
        create {
            // The cache is read on the CoroutinesTask.defaultContext executor while the activity is started on
            // CoroutinesTask.mainContext. The cache is cleared right after the launch is queued, so each
            // cached message is launched at most once.
            val pushMsg = loadCachedPushMsg()
            LogFacade.info(TAG, "pushMsg = $pushMsg")
            if (pushMsg != null) {
                create { ScreenPushActivity.Launcher.start(context, pushMsg) }.setTaskContext(CoroutinesTask.mainContext).start()
                clearCachedPushMsg()
            }
        }.setTaskContext(CoroutinesTask.defaultContext).start()
    }
}

/**
 * Launches the given message directly on the main context, bypassing the cache; a null context
 * makes it do nothing.
 */
internal fun showScreenPushMsg(context: Context?, pushMsg: ScreenPushMsg) {
    create {
        context?.let {
            LogFacade.info(TAG, "whs ScreenPushActivity.start")
            ScreenPushActivity.Launcher.start(it, pushMsg)

        }
    }.setTaskContext(CoroutinesTask.mainContext).start()
}
