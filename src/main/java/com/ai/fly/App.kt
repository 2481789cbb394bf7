package com.ai.fly

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import com.ai.fly.base.BaseApplication
import tv.athena.util.RuntimeInfo

/**
 * The app's Application: [BaseApplication] plus the start-up set-up that the shared code reads.
 */
class App : BaseApplication() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        val debuggable = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        RuntimeInfo.setAppContext(this)
            .setPackageName(packageName)
            .setProcessName(if (Build.VERSION.SDK_INT >= 28) Application.getProcessName() else packageName)
            .setDebuggable(debuggable)
    }
}
