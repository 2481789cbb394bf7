package com.dralavo.templatemaker.collection

import com.ai.fly.base.wup.VF.FavorMomentListRsp
import com.dralavo.net.wup.converter.WupResult
import io.reactivex.Observable

/** The videos users made on a background (its collection), page by page. */
interface ITmpBgCollectionRepository {
    fun getCompositeMom(lId: Long, lNextId: Long): Observable<WupResult<FavorMomentListRsp>>
}
