/*
 * Sets up the ad service once per process and answers a country check. init claims a flag, then
 * selects the TopOn region and service class. It then initializes the service with an
 * application-context config and runs any stored callback. setInitCallback must be called before
 * init, or that callback never runs.
 */
package com.ai.fly.utils

import app.ads3.AdIdsProvider
import adservice.AdServiceProvider
import android.content.Context
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.main.AppConfigProvider
import java.util.concurrent.atomic.AtomicBoolean
import app.ads.TopOnAdService
import tv.athena.core.axis.Axis

object AdInitHelper {

    private val initialized = AtomicBoolean(false)
    private var initCallback: (() -> Unit)? = null

    fun init(context: Context) {
        // getAndSet makes any second or concurrent call return at once, so setup and the callback
        // happen at most once.
        if (initialized.getAndSet(true)) return
        AdIdsProvider.setRegionType("TopOn")
        AdServiceProvider.getInstance().setServiceClass(TopOnAdService::class.java)
        AdServiceProvider.getInstance().getAdService()?.init(AppConfigProvider(context.applicationContext), false)
        initCallback?.invoke()
    }

    fun isTargetCountry(): Boolean {
        val commonService = Axis.getService(CommonService::class.java)
        return commonService?.country?.let {
            // Matches five country codes, ignoring case; a missing service or a null country gives
            // false through the == true check.
            it.equals("in", ignoreCase = true)
                    || it.equals("pk", ignoreCase = true)
                    || it.equals("bd", ignoreCase = true)
                    || it.equals("br", ignoreCase = true)
                    || it.equals("us", ignoreCase = true)
        } == true
    }

    fun setInitCallback(callback: (() -> Unit)?) {
        initCallback = callback
    }
}
