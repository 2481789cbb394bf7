package da

import com.melvirex.vfly.bean.PushMessage
import com.melvirex.vfly.bean.ScreenPushMsg

/** The host app's part in a push's life: told when one arrives and when a lock-screen push shows or is closed. */
interface PushEventListener {
    fun onAck(pushMessage: PushMessage)
    fun onReceive(pushMessage: PushMessage)
    fun onDisplayed(pushMsg: ScreenPushMsg?)
    fun onDismissed(pushMsg: ScreenPushMsg?)
}

interface PushFilter {
    val isAvailable: Boolean
}
