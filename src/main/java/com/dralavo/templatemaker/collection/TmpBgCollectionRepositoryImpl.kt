/*
 * Implements the collection repository service over the WUP Retrofit API. The registration lets
 * Axis.getService return it for ITmpBgCollectionRepository.
 */
package com.dralavo.templatemaker.collection

import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.repository.ServiceBackedRepository
import com.ai.fly.base.wup.VF.CompositeMomReq
import com.ai.fly.base.wup.VF.FavorMomentListRsp
import com.dralavo.net.wup.converter.WupResult
import io.reactivex.Observable
import tv.athena.annotation.ServiceRegister

@ServiceRegister(
    serviceInterface = ITmpBgCollectionRepository::class
)
class TmpBgCollectionRepositoryImpl: ServiceBackedRepository(),
    ITmpBgCollectionRepository {

    private val api =
        getRetrofit(ServerApiType.WUP).create(ITmpBgCollectionApi::class.java)

    override fun getCompositeMom(lId: Long, lNextId: Long): Observable<WupResult<FavorMomentListRsp>> {
        // A new request is built for each call from the two ids. The returned Observable is not
        // subscribed here, so the caller starts the request.
        val request = CompositeMomReq().also {
            it.lId = lId
            it.lNextId = lNextId
        }
        return api.getCompositeMom(request)
    }
}
