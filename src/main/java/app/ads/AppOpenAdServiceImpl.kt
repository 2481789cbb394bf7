/*
 * Adapts the app-open ad interface to the TopOn app-open manager, passing each call through by ad
 * id; closing an ad also reports that id to AdTracker.
 */
package app.ads

import adtrack.AdTracker
import appopen.AppOpenAdService
import appopen.AppOpenCallback
import com.dralavo.toponads.util.TopOnAppOpenManager

class AppOpenAdServiceImpl : AppOpenAdService {
    override fun close(adId: String) {
        TopOnAppOpenManager.Companion.manager().close(adId)

        // Reported after the manager's close call returns, for every close.
        AdTracker.instance.report(adId)
    }

    override fun load(adId: String) {
        TopOnAppOpenManager.Companion.manager().load(adId)
    }

    override fun isReady(adId: String): Boolean {
        return TopOnAppOpenManager.Companion.manager().isReady(adId)
    }

    override fun show(adId: String, callback: AppOpenCallback?) {
        TopOnAppOpenManager.Companion.manager().show(adId, callback)
    }
}
