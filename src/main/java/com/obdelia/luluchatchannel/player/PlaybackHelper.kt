package com.obdelia.luluchatchannel.player

import android.app.Activity
import android.util.Log
import com.yy.transvod.yyplayer.YYPlayerProtocol

/**
 * Guards SmallVideoPlayer's playback by its screen: a video is not started for a screen that is
 * finishing or gone.
 */
class PlaybackHelper(val activity: Activity, val player: YYPlayerProtocol?) {

    /** True when the video [id] must not start now. */
    fun interceptPlay(id: Long): Boolean {
        val intercept = !activityChecker.isValid(activity)
        if (intercept) {
            Log.i("PlaybackHelper", "interceptPlay $id: activity invalid")
        }
        return intercept
    }

    fun resume(id: Long) {
        Log.i("PlaybackHelper", "resume $id")
    }

    companion object {
        val activityChecker = ActivityChecker()
    }

    class ActivityChecker {
        fun isValid(activity: Activity?): Boolean =
            activity != null && !activity.isFinishing && !activity.isDestroyed
    }
}
