package com.ai.fly.pay.inapp.widget

/**
 * Owner of a [PayCountDownTimer]: the tag its logs carry and the listener told of each tick and of
 * the end.
 */
open class PayTimerController(val tag: String, var listener: Listener?) {

    interface Listener {
        fun onCountDownTick()

        fun onCountDownFinish()
    }

    companion object {
        private const val DEFAULT_TAG = "PayTimerController"

        fun getTag(owner: PayTimerController?): String = owner?.tag ?: DEFAULT_TAG

        fun getListener(owner: PayTimerController?): Listener? = owner?.listener
    }
}
