/*
 * Serves the template maker's two entry points: opening the background category screen, and
 * fetching a page of videos made on a background through the WUP Retrofit API.
 */
package com.dralavo.templatemaker

import android.app.Activity
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.repository.ServiceBackedRepository
import com.ai.fly.base.wup.VF.CompositeMomReq
import com.ai.fly.base.wup.VF.FavorMomentListRsp
import com.dralavo.net.wup.converter.WupResult
import com.dralavo.templatemaker.bgcategory.TmpBgCategoryActivity
import com.dralavo.templatemaker.collection.ITmpBgCollectionApi
import io.reactivex.Observable
import tv.athena.annotation.ServiceRegister

/**
 * The Axis binder builds this class with its no-argument constructor, so the constructor must stay
 * argument-free.
 */
@ServiceRegister(serviceInterface = MaterialComponentService::class)
class MaterialComponentServiceImpl : ServiceBackedRepository(), MaterialComponentService {

    override fun launchTmpBgCategoryActivity(activity: Activity) {
        TmpBgCategoryActivity.start(activity)
    }

    /**
     * A new ITmpBgCollectionApi proxy is created on every call; nothing is cached here.
     */
    override fun getCompositeMom(req: CompositeMomReq): Observable<WupResult<FavorMomentListRsp>> =
        getRetrofit(ServerApiType.WUP).create(ITmpBgCollectionApi::class.java).getCompositeMom(req)
}
