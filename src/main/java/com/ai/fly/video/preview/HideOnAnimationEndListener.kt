/*
 * Hides its target view with GONE once the animation ends.
 */
package com.ai.fly.video.preview

import android.view.View
import android.view.animation.Animation

class HideOnAnimationEndListener: Animation.AnimationListener {
    /**
     * Must be set before the animation ends, since onAnimationEnd reads it.
     */
    lateinit var targetView: View

    override fun onAnimationRepeat(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        targetView.visibility = View.GONE
    }

    override fun onAnimationStart(animation: Animation) {
    }
}
