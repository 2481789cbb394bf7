package app.startup

import android.app.Activity
import app.activity.lifecycle.ActivityHandler
import app.activity.lifecycle.ActivityInterceptor
import com.ai.fly.base.netintercepter.DomainManager
import com.dralavo.venus.VenusResourceService
import tv.athena.core.axis.Axis

/**
 * First-resume step of the main screen: sets up the managers nothing else starts (the domain map
 * the retry interceptors use, reloaded when the config changes; the Venus model store, before the
 * main screen's model preload), then passes on.
 */
class ManagerInitTask : ActivityInterceptor {
    override fun intercept(activity: Activity?, handler: ActivityHandler) {
        DomainManager.register()
        activity?.let { Axis.getService(VenusResourceService::class.java)?.init(it.applicationContext) }
        handler.onActivity(activity)
    }
}
