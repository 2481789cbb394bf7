package lib.ads.support

/**
 * Events of one full-screen ad show (AppOpenManager).
 */
interface AdListener {

    fun onAdShowed()

    fun onAdShowFailed(code: String, msg: String)

    fun onAdDismissed()
}
