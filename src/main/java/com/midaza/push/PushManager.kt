package com.midaza.push

import android.content.Context
import app.push.notify.addPushActionTag
import app.push.notify.isPushAction
import com.ai.fly.main.MainService
import tv.athena.core.axis.Axis

object PushManager {

    /** The small (status bar) and the large icon of the app's notifications. */
    fun notificationIcon(): Pair<Int, Int> = Pair(R.drawable.push_ic_small, R.drawable.push_logo)

    /** Opens a push's action on the main screen, tagged as a push's (see isPushAction). */
    fun openAction(context: Context, action: String) {
        val tagged = if (isPushAction(action)) action else addPushActionTag(action)
        Axis.getService(MainService::class.java)?.start(context, tagged)
    }
}
