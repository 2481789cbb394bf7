/*
 * Animates an integer between two values on a strongly decelerating curve and reports each new
 * value to a listener. setup stores the range, duration and listener, and start, on the UI thread,
 * builds a fresh ValueAnimator from them. setup must therefore come first, and a later setup call
 * only takes effect at the next start.
 */
package com.yy.bi.videoeditor.utils

import android.animation.ValueAnimator
import android.view.animation.DecelerateInterpolator
import androidx.annotation.UiThread

class IntValueAnimator : ValueAnimator.AnimatorUpdateListener {
    private var fromValue = 0
    private var toValue = 0
    private var duration = 0L
    private var listener : ValueListener? = null
    private var animator : ValueAnimator? = null
    private var lastValue = -1

    fun cancel() {
        animator?.cancel()
    }

    fun setup(fromValue: Int, toValue: Int, duration : Long, listener : ValueListener) {
        this.fromValue = fromValue
        this.toValue = toValue
        this.duration = duration
        this.listener = listener
    }

    @UiThread
    fun start() {
        // A call made while an animation is started or running is ignored; it does not restart the
        // animation.
        if (animator?.isStarted == true ||
            animator?.isRunning == true) {
            return
        }
        animator = ValueAnimator.ofInt(fromValue, toValue).apply {
            duration = this@IntValueAnimator.duration
            interpolator = DecelerateInterpolator(3f)
            addUpdateListener(this@IntValueAnimator)
            start()
        }
    }

    interface ValueListener {
        fun onValueChanged(value : Int)
    }

    override fun onAnimationUpdate(animation: ValueAnimator?) {
        animation?.let {
            val value = it.animatedValue as Int
            // Consecutive frames often give the same integer, so only changes are reported;
            // lastValue is not reset between runs.
            if (value != lastValue) {
                listener?.onValueChanged(value)
                lastValue = value
            }
        }
    }
}
