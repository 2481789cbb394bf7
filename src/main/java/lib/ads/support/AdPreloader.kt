package lib.ads.support

/**
 * Where the ad views report the life of each ad unit: requested, loaded, failed, shown, clicked.
 * It writes each event to the ad log.
 */
object AdPreloader {

    private const val TAG = "AdPreloader"

    /** The load and show results of full-screen ads. */
    val tracker = Tracker()

    /** The view is about to request an ad for [adId]. */
    fun preload(adId: String) = log("request", adId)

    fun markRequested(adId: String) = preload(adId)

    fun onLoadStart(adId: String) = preload(adId)

    fun onLoaded(adId: String?) = log("loaded", adId)

    fun onImpression(adId: String?) = log("impression", adId)

    fun onClick(adId: String?) = log("click", adId)

    private fun log(event: String, adId: String?) {
        AdLogger.log(TAG, "$event $adId")
    }

    class Tracker internal constructor() {

        fun reportLoaded(adId: String?) = log("loaded", adId)

        fun reportLoadFailed(adId: String?, code: String, message: String?) = log("load failed $code $message", adId)

        fun reportShowed(adId: String?) = log("showed", adId)

        fun reportShowFailed(adId: String?, code: String, message: String?) = log("show failed $code $message", adId)
    }
}
