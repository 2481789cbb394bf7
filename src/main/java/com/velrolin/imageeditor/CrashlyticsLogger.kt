/*
 * Implements DavinciLog by sending exceptions to Firebase Crashlytics and forwarding log lines to
 * Logger.
 */
package com.velrolin.imageeditor

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralavo.davinci.DavinciLog
import com.dralavo.log.Logger

class CrashlyticsLogger : DavinciLog {
    override fun recordException(throwable: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }

    override fun log(level: Int, tag: String, msg: String) {
        // Logger takes the tag before the level, the reverse of this method's parameters.
        Logger.log(tag, level, msg)
    }
}
