package notification

import com.ai.fly.base.wup.VF.NotificationAmountRsp

/**
 * Posted on EventBus with the user's unread message count.
 */
class RefreshEvent(@JvmField val amountRsp: NotificationAmountRsp?)
