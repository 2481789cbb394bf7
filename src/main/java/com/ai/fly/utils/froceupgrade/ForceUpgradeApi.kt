package com.ai.fly.utils.froceupgrade

import io.reactivex.Observable
import retrofit2.http.GET

/** PHP API: whether this app version must be upgraded, plus the ad platform settings. */
interface ForceUpgradeApi {

    @GET("/index.php?r=vfly/forceUpgrade")
    fun getUpgradeInfo(): Observable<ForceUpgradeRsp>
}
