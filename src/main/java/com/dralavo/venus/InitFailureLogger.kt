/*
 * Logs an init failure under the service's tag and always returns false.
 */
package com.dralavo.venus

import com.dralavo.log.Logger

object InitFailureLogger : (Throwable) -> Boolean {
    override fun invoke(t: Throwable): Boolean {
        Logger.error("VenusResourceServiceImpl", t, "init venusRes fail")
        return false
    }
}
