package com.ai.fly.biz.main.viewmodel

import android.content.Intent

/** Records how the main screen was launched: the day's active-user report of its intent (see DauDateUtils). */
object LaunchIntentHelper {
    fun recordLaunch(intent: Intent?) {
        scheduleReport(intent)
    }
}
