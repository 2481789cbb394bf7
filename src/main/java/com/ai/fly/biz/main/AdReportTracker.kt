package com.ai.fly.biz.main

import addata.MainDataSource
import statistics.StatisticsManager

/**
 * Sends the ad module's reports to the app's statistics, as event "AdReport" with the ad id.
 */
class AdReportTracker : MainDataSource {

    override fun report(adId: String) {
        StatisticsManager.getInstance().onEvent("AdReport", adId)
    }
}
