package com.ai.fly.base.service

import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

@ServiceRegister(serviceInterface = IndiaCheckService::class)
class IndiaCheckServiceImpl : IndiaCheckService {
    /**
     * Always returns false; the country lookup result is discarded.
     */
    override fun admobAdLoadDisable(): Boolean {
        // The country is checked, but loading is never disabled
        Axis.getService(CommonService::class.java)?.country?.uppercase()?.equals("IN")
        return false
    }
}
