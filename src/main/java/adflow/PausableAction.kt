package adflow

import interceptor.InputCallback

/**
 * An action held back by an input interceptor (an ad first, for instance): it resumes when the
 * interception is over and pauses when the ad is cancelled.
 */
abstract class PausableAction : InputCallback {

    override fun onFinished() {
        onResume()
    }

    override fun onAdCancelled() {
        onPause()
    }

    open fun onPause() {}

    abstract fun onResume()
}
