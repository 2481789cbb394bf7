/*
 * Forwards push lifecycle events: shows and clicks go to BasePush uploads, and acks and receives
 * go to PushConfig.navigator. PushConfig.envType chooses the path: 1 skips the BasePush uploads, 0
 * skips the navigator calls, and other values run both.
 */
package app.push.notify

import android.annotation.SuppressLint
import app.log2.LogFacade
import app.runtime.PushConfig
import com.melvirex.vfly.bean.PushMessage
import com.yy.pushsvc.BasePush

/**
 * 上报外网统计
 */
fun reportEfoxShow(pushMsg: PushMessage){
    LogFacade.info(reportTag, "reportEfoxPushMsgShow channelType: ${pushMsg.channelType}, msgId: ${pushMsg.msgId}, pushId: ${pushMsg.pushId}")
    if (PushConfig.envType == 1) return

    BasePush.getInstance()
        .uploadNotificationShowEvtToHiido(PushConfig.context,
            pushMsg.channelType, pushMsg.msgId, pushMsg.pushId,false)
}

/**
 * 通知被点击
 */
fun reportEfoxClick(pushMsg: PushMessage){
    LogFacade.info(reportTag, "reportEfoxPushMsgClick channelType: ${pushMsg.channelType}, msgId: ${pushMsg.msgId}, pushId: ${pushMsg.pushId}")
    if (PushConfig.envType == 1) return

    BasePush.getInstance()
        .uploadClickEvtToHiido(PushConfig.context,
            pushMsg.channelType, pushMsg.msgId, pushMsg.pushId)
}

@SuppressLint("CheckResult")
fun reportAck(pushMessage: PushMessage) {
    // A null navigator makes this a no-op. reportReceive follows the same rule.
    if (PushConfig.envType == 0) return
    val pushReq  = PushConfig.navigator
    pushReq?.onAck(pushMessage)
}

@SuppressLint("CheckResult")
fun reportReceive(pushMessage: PushMessage) {
    if (PushConfig.envType == 0) return
    val pushReq  = PushConfig.navigator
    pushReq?.onReceive(pushMessage)
}

private val reportTag = "reportPushStatus"
