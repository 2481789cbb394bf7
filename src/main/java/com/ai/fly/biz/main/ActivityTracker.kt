package com.ai.fly.biz.main

import android.app.Activity
import com.ai.fly.base.BaseApplication
import com.dralavo.commonutil.system.RuntimeContext

/**
 * Finds the live activities of the ad SDKs (from the application's activity list) so the splash
 * can close an open ad that outlived its time.
 */
object ActivityTracker {
    private val adActivityPackages = arrayOf("com.anythink.", "com.google.android.gms.ads.", "com.facebook.ads.")

    fun isAdActivity(activity: Activity): Boolean {
        val name = activity.javaClass.name
        return adActivityPackages.any { name.startsWith(it) }
    }

    fun finishAdActivities() {
        val app = RuntimeContext.getApplicationContext() as? BaseApplication ?: return
        app.activities.filter { isAdActivity(it) && !it.isFinishing }.forEach { it.finish() }
    }
}
