/*
 * Declares a Wup-annotated Retrofit service on the "mvui" servant whose one call sends a
 * CompositeMomReq and streams back a wrapped FavorMomentListRsp.
 */
package com.dralavo.templatemaker.collection;

import com.ai.fly.base.wup.VF.CompositeMomReq;
import com.ai.fly.base.wup.VF.FavorMomentListRsp;
import com.dralavo.net.wup.converter.WupFunc;
import com.dralavo.net.wup.converter.WupServant;
import com.dralavo.net.wup.converter.WupResult;

import io.reactivex.Observable;

import retrofit2.RetrofitService;

@RetrofitService
@WupServant("mvui")
public interface ITmpBgCollectionApi {

    @WupFunc("getCompositeMom")
    Observable<WupResult<FavorMomentListRsp>> getCompositeMom(CompositeMomReq compositeMomReq);

}
