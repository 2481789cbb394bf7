/*
 * Applies a fetched model list to the service. A negative code clears synced and updating and
 * returns false. Otherwise each present category is stored in candidateModels under its key, and
 * every category is passed to updateModelBeans. Then updateVenusModels runs and the flags are set
 * to synced and not updating.
 */
package com.dralavo.venus

import com.dralavo.log.Logger
import com.dralavo.venus.bean.VenusListBean

class ModelConfigSuccessHandler(
    private val service: VenusResourceServiceImpl
) : (VenusListBean) -> Boolean {
    override fun invoke(venusModelRsp: VenusListBean): Boolean {
        // Zero counts as success; only negative codes are rejected.
        if (venusModelRsp.code < 0) {
            service.synced.set(false)
            service.updating.set(false)
            Logger.warn("VenusResourceServiceImpl", "updateVenusModelConfig venusModelRsp.code < 0 Version: 3.0.0")
            return false
        } else {
            // When data is null, nothing is stored or updated here, yet updateVenusModels still
            // runs and synced is still set true.
            venusModelRsp.data?.let { data ->
                data.hair?.let {
                    // A null category leaves any earlier entry for that key in place, since
                    // nothing is removed here.
                    service.candidateModels.put("vn2Hair", it)
                }
                data.sky?.let {
                    service.candidateModels.put("vn2Sky", it)
                }
                data.portrait?.let {
                    service.candidateModels.put("vn2Portrait", it)
                }
                data.clothes?.let {
                    service.candidateModels.put("vn2Clothes", it)
                }
                data.comic?.let {
                    service.candidateModels.put("vn2Comic", it)
                }
                data.cartoon?.let {
                    service.candidateModels.put("vn2Cartoon", it)
                }
                data.head?.let {
                    service.candidateModels.put("vn2Head", it)
                }
                data.animal?.let {
                    service.candidateModels.put("vn2Animal", it)
                }
                data.face?.let {
                    service.candidateModels.put("vn2Face", it)
                }
                data.venus?.let {
                    service.candidateModels.put("venus", it)
                }
                // updateModelBeans is called for every category, including null ones, in a fixed
                // order starting with venus.
                service.updateModelBeans(data.venus)
                service.updateModelBeans(data.hair)
                service.updateModelBeans(data.face)
                service.updateModelBeans(data.sky)
                service.updateModelBeans(data.portrait)
                service.updateModelBeans(data.head)
                service.updateModelBeans(data.clothes)
                service.updateModelBeans(data.animal)
                service.updateModelBeans(data.comic)
                service.updateModelBeans(data.cartoon)
            }
            Logger.info("VenusResourceServiceImpl","updateVenusModelConfig.venusModelRsp:${venusModelRsp.data} Thread:${Thread.currentThread()}")
            // Runs after all beans are updated, so it works on the full new config.
            service.updateVenusModels()
            service.synced.set(true)
            service.updating.set(false)
            return true
        }
    }
}
