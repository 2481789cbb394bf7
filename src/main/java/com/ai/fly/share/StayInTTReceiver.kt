package com.ai.fly.share

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import statistics.StatisticsManager

/**
 * Hears that a TikTok share ended with the user staying in TikTok ([ACTION_STAY_IN_TT]) and reports
 * it; the screens that share to TikTok register it while they live.
 */
class StayInTTReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == ACTION_STAY_IN_TT) {
            StatisticsManager.getInstance().onEvent("ShareStayInTikTok")
        }
    }

    companion object {
        const val ACTION_STAY_IN_TT = "com.ai.fly.share.ACTION_STAY_IN_TT"

        @JvmStatic
        fun createIntentFilter() = IntentFilter(ACTION_STAY_IN_TT)

        @JvmStatic
        fun getIntentFilter() = createIntentFilter()
    }
}
