package com.ai.fly.commopt

import androidx.annotation.Keep

/**
 * Statistics events sent to the app's own PHP report server.
 */
@Keep
interface PhpStatisticsService {

    fun onEvent(key: String, map: Map<String, String>)
}
