/*
 * Pauses the video of a registered editing fragment whenever the material edit activity is not the
 * resumed activity, and resumes it on return if it was paused while the app had nothing resumed.
 * Lifecycle callbacks keep resumedActivity current, and each resume or pause posts a one-second
 * check unless the edit activity is in front. Callers must call register, supply the fragment
 * through setFragment, and call unregister to stop the callbacks and the pending check.
 */
package com.ai.fly.biz.material

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dralavo.commonutil.thread.ThreadUtils
import com.yy.bi.videoeditor.interfaces.IVeBaseVideoHolder

class MaterialEditLifecycleWatcher(val application: Application) : Application.ActivityLifecycleCallbacks {

    /**
     * Only acted on when it implements IVeBaseVideoHolder and is added.
     */
    private var fragment: Fragment? = null
    private var resumedActivity: Activity? = null
    private var pausedActivity: Activity? = null
    private var pendingVideoCheck: Runnable? = null
    private var pausedInBackground = false

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {
        resumedActivity = activity
        // A video paused while the app was in the background plays again on return.
        if (pausedInBackground && isInMaterialEditActivity()) {
            pausedInBackground = false
            (fragment as? IVeBaseVideoHolder)?.resumeVideo()
        }
        postVideoHolderCheck()
    }

    override fun onActivityPaused(activity: Activity) {
        pausedActivity = activity
        // The field is cleared only when the same activity pauses, so a late pause of an old
        // activity does not wipe a newer resume.
        if (resumedActivity == activity) resumedActivity = null
        postVideoHolderCheck()
    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    private fun postVideoHolderCheck() {
        // Skipped while the edit activity is the currently resumed one.
        if (!isInMaterialEditActivity()) {
            // The delay lets transitions settle: if the edit activity pauses and resumes within
            // one second, the check finds it in front again and leaves the video playing.
            pendingVideoCheck = Runnable {
                val fragment = fragment
                if (fragment is IVeBaseVideoHolder && fragment.isAdded && !isInMaterialEditActivity()) {
                    fragment.pauseVideo()
                    // When another activity of the app is in front, this stays false, so returning
                    // to the edit activity does not auto-resume the video.
                    pausedInBackground = resumedActivity == null
                }
            }
            // Only the latest posted runnable is remembered, and that is the only one unregister
            // can remove.
            ThreadUtils.getHandler().postDelayed(pendingVideoCheck!!, 1000L)
        }
    }

    private fun isInMaterialEditActivity(): Boolean {
        // Matching is by substring of the class name, so any class whose name contains this text
        // also counts.
        return resumedActivity?.javaClass?.name?.contains("com.ai.fly.biz.material.edit.MaterialEditActivity") == true
    }

    fun register() {
        application.registerActivityLifecycleCallbacks(this)
    }

    fun unregister() {
        application.unregisterActivityLifecycleCallbacks(this)
        pendingVideoCheck?.let { ThreadUtils.getHandler().removeCallbacks(it) }
    }

    fun setFragment(fragment: Fragment?) {
        this.fragment = fragment
    }
}
