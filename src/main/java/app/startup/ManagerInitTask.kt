package app.startup

import android.app.Activity
import app.activity.lifecycle.ActivityHandler
import app.activity.lifecycle.ActivityInterceptor
import com.ai.fly.base.netintercepter.DomainManager

/**
 * First-resume step of the main screen: sets up the managers nothing else starts (the domain map
 * the retry interceptors use, reloaded when the config changes), then passes on.
 */
class ManagerInitTask : ActivityInterceptor {
    override fun intercept(activity: Activity?, handler: ActivityHandler) {
        DomainManager.register()
        handler.onActivity(activity)
    }
}
