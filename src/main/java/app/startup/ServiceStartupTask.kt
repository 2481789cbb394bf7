package app.startup

import android.app.Activity
import app.activity.lifecycle.ActivityHandler
import app.activity.lifecycle.ActivityInterceptor
import com.melvirex.vfly.PushService
import tv.athena.core.axis.Axis

/** First-resume step of the main screen: starts the push service, then passes on. */
class ServiceStartupTask : ActivityInterceptor {
    override fun intercept(activity: Activity?, handler: ActivityHandler) {
        activity?.let { Axis.getService(PushService::class.java)?.initPush(it.applicationContext, null) }
        handler.onActivity(activity)
    }
}
