/*
 * Starts the given intent from the given activity, unchanged.
 */
package com.velrolin.imageeditor

import android.app.Activity
import android.content.Intent

/**
 * Starts the image editor's screens.
 */
object LegacyShareUtils {

    @JvmStatic
    fun launch(activity: Activity, intent: Intent) {
        activity.startActivity(intent)
    }
}
