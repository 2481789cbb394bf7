package interceptor

interface InputCallback {
    /**
     * The interception is over; the input goes on.
     */
    fun onFinished()

    fun onAdCancelled()
}
