/*
 * Looks up the Google advertising ID on the IO dispatcher and hands it, or null if the lookup
 * fails, to the callback.
 */
package com.ai.fly.utils

import android.content.Context

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import app.log2.LogFacade

object GAIDUtils {


    suspend fun getGoogleAdId(context: Context, callback: (String?) -> Unit) {

        // The lookup blocks, so it runs off the caller's thread; each caught exception is logged
        // and leaves idInfo null.
        val gaid = withContext(Dispatchers.IO) {
            var idInfo: AdvertisingIdClient.Info? = null
            try {
                idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            } catch (e: IOException) {
                LogFacade.fatal("GAIDUtils", "IOException")
            } catch (e: GooglePlayServicesNotAvailableException) {
                LogFacade.fatal("GAIDUtils", "GooglePlayServicesNotAvailableException")
            } catch (e: Exception) {
                LogFacade.fatal("GAIDUtils", "Exception:$e")
            }
            LogFacade.info("GAIDUtils", "gaid:${idInfo?.id}")
            idInfo?.id
        }
        // Called after withContext returns, so the callback runs in the caller's coroutine
        // context, not on the IO dispatcher.
        callback(gaid)
    }

}
