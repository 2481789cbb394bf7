package com.bi.basesdk.image

import android.app.Activity

object ActivityStateChecker {

    /** Glide.with throws for a destroyed activity, so loads check this first. */
    fun isAlive(activity: Activity): Boolean = !activity.isFinishing && !activity.isDestroyed
}
