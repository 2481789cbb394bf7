/*
 * Supplies the base repository with its API interface type and environment host, and exposes one
 * call that asks whether the capture time limit is extended. Each call to isCaptureMaxTimeExtended
 * builds fresh request parameters and returns the API's Observable of CaptureTimeExtendResult
 * unchanged.
 */
package com.bi.minivideo.data.http.repository

import com.bi.basesdk.http.BaseRepository
import com.bi.basesdk.http.EnvHost
import com.bi.basesdk.http.EnvHosts
import com.bi.minivideo.data.bean.capturetimeextend.CaptureTimeExtendResult
import com.bi.minivideo.data.http.api.iSodaApi
import io.reactivex.Observable
import requestparams.RequestParams

object IsodaConfigRepository : BaseRepository<iSodaApi>() {
    val CAPTURE_TIME_EXTEND_CONFIG_HOST_UID = "CAPTURE_TIME_EXTEND_CONFIG_HOST_UID"
    val CAPTURE_TIME_EXTEND_CONFIG = "CAPTURE_TIME_EXTEND_CONFIG"

    override fun getType(): Class<iSodaApi> {
        return iSodaApi::class.java
    }

    override fun getEnvHost(): EnvHost {
        return EnvHosts.NOIZZ_ENV
    }

    fun isCaptureMaxTimeExtended(): Observable<CaptureTimeExtendResult> {
        return api.isCaptureMaxTimeExtended(RequestParams.build())
    }
}
