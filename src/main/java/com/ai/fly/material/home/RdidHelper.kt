/*
 * Returns a persistent id. It uses the cached preference value if present, otherwise the
 * advertising id, otherwise a lowercase random UUID, and it saves whichever was chosen so later
 * calls return the same value.
 */
package com.ai.fly.material.home

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.dralavo.commonutil.util.PrefUtils
import com.dralavo.log.Logger
import tv.athena.util.RuntimeInfo
import java.util.Locale
import java.util.UUID

object RdidHelper {
@JvmStatic
fun getRdid(): String {
    var rdid: String? = PrefUtils.getString(R.string.pre_key_rdid_new)
    if (rdid != null) return rdid
    var idInfo: AdvertisingIdClient.Info? = null
    // Exceptions are swallowed and leave idInfo null, and a null id from either path falls through
    // to the UUID.
    try {
        Logger.info("HiidoDeepLink", "try call getAdvertisingIdInfo() ")
        idInfo = AdvertisingIdClient.getAdvertisingIdInfo(RuntimeInfo.appContext)
    } catch (e: Exception) {
    }

    if (idInfo != null) {
        Logger.info("HiidoDeepLink", "idInfo:id=${idInfo.id},enable=${idInfo.isLimitAdTrackingEnabled}")
        rdid = idInfo.id
    }

    if (rdid == null) {
        rdid = UUID.randomUUID().toString().lowercase(Locale.US)
        Logger.info("HiidoDeepLink", "use randomUUID:${rdid}")
    }
    PrefUtils.putString(R.string.pre_key_rdid_new, rdid)
    return rdid
}
}
