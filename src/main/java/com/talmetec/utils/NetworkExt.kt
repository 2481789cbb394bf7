/*
 * Checks the network with the app context, logging any Throwable and returning false in that case.
 */
package com.talmetec.utils

import app.log2.LogFacade
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo

fun NetworkUtils.isNetworkAvailable(): Boolean {
    var avaliable = false
    try {
        avaliable = isNetworkAvailable(RuntimeInfo.appContext)
    } catch (th: Throwable) {
        LogFacade.errorWithCause("NetworkUtils", "isNetworkAvailable Error!", th)
    }
    return avaliable
}
