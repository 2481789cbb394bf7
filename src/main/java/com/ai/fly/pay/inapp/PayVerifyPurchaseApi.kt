package com.ai.fly.pay.inapp

import com.ai.fly.base.wup.VF.VerifyPurchaseReq
import com.ai.fly.base.wup.VF.VerifyPurchaseRsp
import com.dralavo.net.wup.converter.WupMethod
import com.dralavo.net.wup.converter.WupResult
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/** WUP API (servant vfui): the server verifies a Play purchase; a negative code is a failure. */
interface PayVerifyPurchaseApi {

    @WupMethod("verifyPurchase")
    @POST("/")
    fun verifyPurchase(@Body req: VerifyPurchaseReq): Observable<WupResult<VerifyPurchaseRsp>>
}
