package com.midaza.push

import android.app.Activity
import android.os.Bundle
import com.melvirex.vfly.PushService
import tv.athena.core.axis.Axis

/**
 * Started by a tap on a push notification (app.push.notify.buildNotification), with the message as
 * its extras: the push service opens its action; a push without one opens the app.
 */
open class DefaultNotificationClickActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val handled = Axis.getService(PushService::class.java)?.parseYYPushNotification(intent) ?: false
        if (!handled) {
            packageManager.getLaunchIntentForPackage(packageName)?.let { startActivity(it) }
        }
        finish()
    }
}
