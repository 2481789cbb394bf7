package com.ai.fly.settings.autotest

import android.app.Activity

/**
 * The automated test mode a tester turns on in the debug screen; while it is on, the home screen
 * follows the tab of any action link (see MainActivity.parseActionUrl), not only of push links.
 */
class AutoTestManager private constructor() {

    @Volatile
    var isAutoTesting: Boolean = false
        private set

    fun start(activity: Activity) {
        isAutoTesting = true
    }

    fun stop() {
        isAutoTesting = false
    }

    companion object {
        private val instance = AutoTestManager()

        @JvmStatic
        fun getInstance(): AutoTestManager = instance
    }
}
