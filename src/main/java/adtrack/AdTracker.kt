package adtrack

import adcore.ServiceHub

/**
 * Reports ad ids through the host's report sink; a report made before the ad service is
 * initialised is dropped.
 */
class AdTracker private constructor() {

    fun report(adId: String) {
        ServiceHub.instance.dataSource?.report(adId)
    }

    companion object {
        @JvmStatic
        val instance: AdTracker by lazy { AdTracker() }
    }
}
