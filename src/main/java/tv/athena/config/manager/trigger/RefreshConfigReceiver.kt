/*
 * Turns the refresh broadcast into a RefreshConfigEvent posted on Sly; any other action is only
 * logged.
 */
package tv.athena.config.manager.trigger

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import app.log2.LogFacade

import tv.athena.config.manager.event.RefreshConfigEvent
import tv.athena.core.sly.Sly

class RefreshConfigReceiver:BroadcastReceiver() {
    companion object {

    }

    override fun onReceive(context: Context, intent: Intent) {
        LogFacade.info("AppConfig", "Receive intent: $intent")
        // Matches the action put on the intent built by RefreshConfigTimer.scheduleAlarm.
        if ("action.com.duowan.config.refresh" == intent.action) {
            Sly.postMessage(RefreshConfigEvent())
        }
    }
}
