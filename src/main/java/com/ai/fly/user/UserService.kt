package com.ai.fly.user

import android.app.Activity
import androidx.annotation.Keep

/**
 * The user module: the user's own page and the count of unread messages.
 */
@Keep
interface UserService {

    fun gotoUserHomepage(activity: Activity?, uid: Long)

    /** Asks the server for the unread count; the answer comes as a notification.RefreshEvent. */
    fun doGetUnreadMsg()

    fun getUnreadMsgCount(): Int

    fun setUnreadMsgCount(count: Int)
}
